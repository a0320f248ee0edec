/*
 * Builds and reads a binary frame: a 10-byte big-endian header holding the session id (4 bytes),
 * type code, flags and payload size (2 bytes each), then the payload. The constructor allocates an
 * exact-size array per frame, while encodeIntoBuffer rewrites a fixed per-instance buffer, so
 * bytes returned by getFrameBytes after an encode change on the next encode. Static readers take
 * fields from raw frame arrays at offsets 0, 4, 6 and 8, and the type tests compare the two type
 * bytes against the enum codes.
 */
package mobi.normerio.lib.wire.data;

public abstract class WireFrame {
    /**
     * Four bytes of session id plus two each for type, flags and payload size.
     */
    public static final int HEADER_SIZE = 10;

    public static final int MAX_FRAME_SIZE = 65000;
    public static final int MAX_AUDIO_FRAME = 4000;

    public static enum FrameType {

        /**
         * Session info type
         */
        CONTROL_SESSION_INFO((short) 0x00),

        /**
         * P2P control info type
         */
        P2P_CONTROL_INFO((short) 0x10),

        /**
         * AMRNB audio data
         */
        DATA_AUDIO_AMR_NB((short) 0x40),

        /**
         * ILBC audio data
         */
        DATA_AUDIO_ILBC((short) 0x41),

        /**
         * Opus audio data
         */
        DATA_AUDIO_OPUS((short) 0x42),

        /**
         * VP8 video data
         */
        DATA_VIDEO_VP8((short) 0x50);
        /**
         * Written as two bytes at header offset 4; every code here is below 0x100, so its high
         * byte is zero.
         */
        private short code;

        public static FrameType fromName(String name) {
            return Enum.valueOf(FrameType.class, name);
        }

        public static FrameType[] copyValues() {
            return values().clone();
        }

        FrameType(short code) {
            this.code = code;

        }

        short getCode() {
            return code;
        }
    }
    private int sessionId;

    private int totalSize;
    private int payloadSize;
    private byte[] frameBytes;

    /**
     * Sized for the largest audio payload plus header, and shared by every encodeIntoBuffer call
     * on this instance.
     */
    private byte[] buffer = new byte[MAX_AUDIO_FRAME + HEADER_SIZE];
    public abstract FrameType getFrameType();

    public WireFrame(int sessionId, FrameType frameType, short flags, byte[] payload, int offset, short payloadSize) {
        if (sessionId < 0) {
            throw new IllegalArgumentException("Invalid negative session id:" + sessionId);
        }

        // The header's 16-bit size is unsigned, so payloads up to MAX_FRAME_SIZE fit.
        this.payloadSize = payloadSize & 0xFFFF;
        totalSize = this.payloadSize + HEADER_SIZE;
        frameBytes = new byte[totalSize];

        this.sessionId = sessionId;
        int pos = 0;
        pos += writeInt(frameBytes, pos, sessionId);
        pos += writeShort(frameBytes, pos, frameType.getCode());
        pos += writeShort(frameBytes, pos, flags);
        pos += writeShort(frameBytes, pos, payloadSize);

        // pos is 10 here, so the payload starts right after the header.
        System.arraycopy(payload, offset, frameBytes, pos, this.payloadSize);


    }

    /**
     * Unlike the constructor, payloadSize is used as given without unsigned masking, and the
     * payload must fit the 4000-byte room left in buffer or arraycopy throws; bytes past totalSize
     * keep whatever an earlier encode left there.
     */
    public void encodeIntoBuffer(int sessionId, FrameType frameType, short flags, byte[] payload, int offset, short payloadSize) {
        if (sessionId < 0) {
            throw new IllegalArgumentException("Invalid negative session id:" + sessionId);
        }
        totalSize = payloadSize + HEADER_SIZE;
        this.payloadSize = payloadSize;
        frameBytes = buffer;
        this.sessionId = sessionId;
        int pos = 0;
        pos += writeInt(frameBytes, pos, sessionId);
        pos += writeShort(frameBytes, pos, frameType.getCode());
        pos += writeShort(frameBytes, pos, flags);
        pos += writeShort(frameBytes, pos, payloadSize);

        System.arraycopy(payload, offset, frameBytes, pos, payloadSize);
    }

    /**
     * Writes integer in network byte order
     */
    public static int writeInt(byte[] frame, int offset, int i) {
        // Big-endian, high byte first: 0x01020304 is stored as 01 02 03 04.
        frame[offset] = (byte) (i >> 24);
        frame[offset + 1] = (byte) (i >> 16);
        frame[offset + 2] = (byte) (i >> 8);
        frame[offset + 3] = (byte) (i);
        // Returns the byte count so callers can advance their write position, as the constructor
        // does.
        return 4;
    }

    static int writeShort(byte[] frame, int offset, short i) {
        frame[offset] = (byte) (i >> 8);
        frame[offset + 1] = (byte) i;
        return 2;
    }

    static int writeByte(byte[] frame, int offset, byte b) {
        frame[offset] = b;
        return 1;
    }

    public static int readInt(byte[] data, int offset) {
        // Each shifted byte is masked because Java bytes are signed; without the masks a byte such
        // as 0x80 would sign-extend and set every higher bit.
        return (data[offset] << 24) & 0xFF000000 |
               (data[offset + 1] << 16) & 0xFF0000 |
               (data[offset + 2] << 8) & 0xFF00 |
               (data[offset + 3] & 0xFF);
    }

    static short readShort(byte[] data, int offset) {
        // The low byte is masked against sign extension; the high byte's extra sign bits are
        // dropped by the short cast.
        return (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
    }

    static byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    public int getSessionId() {
        return sessionId;
    }

    public short getFlags() {
        return readShort(frameBytes, 6);
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    public byte[] getFrameBytes() {
        return frameBytes;
    }

    public static short readFlags(byte[] frame) {
        return readShort(frame, 6);
    }

    public static boolean isControlSession(byte[] frame) {
        // Only tests bytes 4 and 5, so callers must pass at least six bytes.
        return frame[4] == 0x00 && frame[5] == 0x00;
    }

    public static boolean isP2pControl(byte[] frame) {
        return frame[4] == 0x00 && frame[5] == 0x10;
    }

    public static boolean isAudioIlbc(byte[] frame) {
        return frame[4] == 0x00 && frame[5] == 0x41;
    }

    public static boolean isAudioOpus(byte[] frame) {
        return frame[4] == 0x00 && frame[5] == 0x42;
    }

    public static boolean isVideoVp8(byte[] frame) {
        return frame[4] == 0x00 && frame[5] == 0x50;
    }

    public static int readSessionId(byte[] frame) {
        return readInt(frame, 0);
    }

    public static short readType(byte[] frame) {
        return readShort(frame, 4);
    }

    /**
     * The size is read unsigned, as the constructor writes it.
     */
    public static int readPayloadSize(byte[] frame) {
        return readShort(frame, 8) & 0xFFFF;
    }
}
