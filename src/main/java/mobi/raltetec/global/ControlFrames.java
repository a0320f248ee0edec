/*
 * Builds and reads control payloads: a 50-byte array with three reserved zero bytes, a magic byte,
 * then a 4-byte big-endian control type. The type is stored as its constant minus one, so it
 * doubles as an index into ControlFrameType.copyValues. createHeartbeat rewrites one static
 * payload and passes it to the PacketBuilder, so every heartbeat shares that array.
 */
package mobi.raltetec.global;

import mobi.normerio.lib.hash.PacketBuilder;
import mobi.normerio.lib.wire.data.WireFrame;

public final class ControlFrames {
    public static final class ControlFrameType {
        private ControlFrameType(final String s, final int n) {
            // Disabling constructor
        }

        public static final int Heartbeat = 1;

        public static int[] copyValues() {
            // Order matters: readControlFrameType indexes this array by stored value, so index 0
            // must stay Heartbeat.
            return new int[] { Heartbeat };
        }
    }

    private static final byte RESERVED = 0;
    private static final byte MAGIC = 0xC;
    public static final int ILBC_FRAME_SIZE = 38;
    public static final int UDP_CONTROL_FRAME_SIZE = 50;
    public static final int SPEEX_FRAME_SIZE = 29;
    public static final int RECORD_START_FRAME_SIZE = 65;
    public static final int RECORD_DONE_FRAME_SIZE = 55;

    private static byte[] heartbeatPayload;

    static {
        heartbeatPayload = new byte[UDP_CONTROL_FRAME_SIZE];
        // Magic is set once here; createHeartbeat only rewrites bytes 4 to 7.
        writeMagic(heartbeatPayload);
    }

    private static PacketBuilder packetBuilder = new PacketBuilder(12345678);

    static void writeMagic(final byte[] controlPayload) {
        // Set magic and reserved bytes in the packet
        controlPayload[0] = RESERVED;
        controlPayload[1] = RESERVED;
        controlPayload[2] = RESERVED;
        controlPayload[3] = MAGIC;
    }

    static boolean hasMagic(final byte[] controlPayload) {
        // Needs more than four bytes, so a payload holding just the magic fails.
        return controlPayload.length > 4 && controlPayload[0] == RESERVED && controlPayload[1] == RESERVED && controlPayload[2] == RESERVED && controlPayload[3] == MAGIC;
    }

    static void writeControlFrameType(final byte[] controlPayload, final int controlFrameType) {
        // Set control message type.
        WireFrame.writeInt(controlPayload, 4, controlFrameType - 1);
    }

    public static int readControlFrameType(final byte[] controlPayload) {
        final int type = WireFrame.readInt(controlPayload, 4);
        final int[] controlFrameTypes = ControlFrameType.copyValues();
        // A stored 1 fails too, since only Heartbeat is defined.
        if (type >= controlFrameTypes.length || type < 0) {
            throw new IllegalArgumentException("Invalid ControlFrameType:" + type);
        }
        return controlFrameTypes[type];
    }

    public static WireFrame createHeartbeat() {
        writeControlFrameType(heartbeatPayload, ControlFrameType.Heartbeat);
        return packetBuilder.newAudioPacket(heartbeatPayload, 0, (short) UDP_CONTROL_FRAME_SIZE);
    }
}
