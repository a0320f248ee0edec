/*
 * Packs a list of message bodies into one byte array: a leading type byte, then each body's
 * serialized bytes in list order. The total length is computed once at construction, so later
 * changes to parts are not reflected in it. ResultCode is a nested record of a type and a text,
 * laid out the same way as one byte plus the text.
 */
package mobi.normerio.lib.wire.control;

import java.util.List;

/**
 * A message containing a number of message bodies.
 *
 */
public final class MessageBatch {
    List<SendMessageMsg.MessageBody> parts;
    byte type;
    int bodyLength;
    int totalLength;

    /**
     * Leaves parts null and both lengths zero until package code assigns them.
     */
    public MessageBatch() {}

    /**
     * Example: bodies "hi" and "abc" have lengths 3 and 4, so bodyLength is 7 and totalLength is 8
     * with the type byte. parts must be non-null.
     */
    public MessageBatch(byte type, List<SendMessageMsg.MessageBody> parts) {
        this.type = type;
        this.parts = parts;
        this.bodyLength = 0;
        for(SendMessageMsg.MessageBody body : this.parts) {
            this.bodyLength += body.getTotalLength();
        }
        this.totalLength = this.bodyLength + 1;
    }

    public int getTotalLength() {
        return totalLength;
    }

    byte [] serialize() {
        byte [] ret = new byte[totalLength];
        int p = 0;
        ret[p++] = this.type;

        for(SendMessageMsg.MessageBody body : this.parts) {
            int bodyLen = body.getTotalLength();
            // Each body's array is exactly bodyLen long, so p advances by the size of each copy
            // and ends at totalLength.
            System.arraycopy(body.serialize(), 0, ret, p, bodyLen);
            p += bodyLen;
        }

        return ret;
    }

    public static class ResultCode {
        public static final int SUCCESS = 0;
        public static final int FAILED = -1;
        public static final int SUCCESS_INFO = 1;

        private ChatType type;
        private String text;

        public ResultCode() {
        }

        public ResultCode(ChatType type, String text) {
            this.type = type;
            this.text = text;
        }

        public int getTotalLength() {
            return text.getBytes().length + 1;
        }

        public byte[] serialize() {
            byte[] ret = new byte[getTotalLength()];
            ret[0] = type.code;
            System.arraycopy(text.getBytes(), 0, ret, 1, ret.length - 1);

            return ret;
        }
    }
}
