/*
 * Integer codes for kinds of message content, ranging from -1 for legacy through 70 for generic
 * files and 1000 for SDK custom strings. SendMessageMsg.MessageBody repeats the same values.
 */
package mobi.normerio.lib.wire.control;

/**
 * Specifies message types.
 *
 */
public final class MessageTypes {
    private ChatMessage parent;

    public MessageTypes(ChatMessage parent) {
        
    }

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
}
