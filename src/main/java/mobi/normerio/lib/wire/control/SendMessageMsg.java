/*
 * Control message pairing a message id and a NotificationSettings body with an int status.
 * MessageBody lists the status codes, where 0 means success and negatives mean failure. The nested
 * MessageBody encodes one typed text as a type byte plus the text's bytes, and MessageBatch
 * concatenates these.
 */
package mobi.normerio.lib.wire.control;

/**
 * A message containing a message body and a status code.
 *
 */
public final class SendMessageMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Holds content type codes equal to those in MessageTypes, plus status codes.
     */
    public static final class MessageBody {
        public static final int LEGACY = -1;
        public static final int TEXT = 0;
        public static final int VOICE_AMR = 10;
        public static final int VOICE_SPEEX = 11;
        public static final int IMAGE = 20;
        public static final int VIDEO = 30;
        public static final int LOCATION = 40;
        public static final int STATUS_CHANGE_NOTIFICATION = 50;
        public static final int VOICE_SNAP = 60;
        public static final int GENERIC_FILE = 70;

    	public static final int SDK_CUSTOM_STRING = 1000;
    	
        public static final int SUCCESS = 0;
        public static final int FAILED = -1;
        public static final int FAILED_CHATROOM_MISMATCH = -2;
        public static final int FAILED_SELF_BLOCK = -3;
        public static final int FAILED_DYNAMO = -4;
        
        private ChatMessage parent;
        ChatType type;
        String text;
        
        public MessageBody(ChatType basicType, String text) {
            this.type = basicType;
            this.text = text;
        }

        public MessageBody(ChatMessage parent) {
        }

        public MessageBody() {
        }

        /**
         * One byte for the type code plus the text's encoded bytes, e.g. "hi" gives 3. Throws if
         * text is null, as the no-argument constructors leave it.
         */
        public int getTotalLength() {
            return text.getBytes().length + 1;
        }

        /**
         * Writes the type's code at index 0 and the text's bytes from index 1. getTotalLength and
         * this method both encode with the platform default charset, so the array size and the
         * copied length agree. For example, "hi" yields a 3-byte array.
         */
        public byte [] serialize() {
            byte [] ret = new byte[getTotalLength()];
            ret[0] = type.code;
            System.arraycopy(text.getBytes(), 0, ret, 1, ret.length - 1);

            return ret;
        }
    }

    public int msgId;
    public NotificationSettings body = null;
    /**
     * The default 0 equals MessageBody.SUCCESS, but the constructor always assigns this field.
     */
    public int status = 0;

    public SendMessageMsg(int msgId, NotificationSettings body, int status) {
        this.msgId = msgId;
        this.body = body;
        this.status = status;
    }
}
