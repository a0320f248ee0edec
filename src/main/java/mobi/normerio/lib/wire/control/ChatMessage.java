/*
 * Serializable control message describing one chat entry in public mutable fields: the text,
 * sender, recipients, chatroom, attachment details and delivery state. Most int counters start at
 * -1, the same value as UNKNOWN_LENGTH and NO_FLAG, and the booleans start false until a caller
 * fills them in. GeoPoint is a nested immutable latitude/longitude pair, which ChatroomMessage
 * also uses for its location. Equality looks at only a few identifying fields.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;
import java.util.Arrays;
import mobi.normerio.lib.phone.GlobalizedNumber;

/**
 * This message can hold a number of different chat message types and flags.
 *
 */
public final class ChatMessage extends ControlMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Used for length fields when they are not yet initialized.
     */
    public static final int UNKNOWN_LENGTH = -1;

    public static final int NO_FLAG = -1;

    public static final int SPECIAL_FLAG_PAGE = 1;

    public static final int SPECIAL_FLAG_AVATAR = 2;

    /**
     * Serializable so that a message's location is written out together with the message.
     */
    public static final class GeoPoint
            implements
                Serializable {
        private static final long serialVersionUID = 1L;
        public final double latitude;
        public final double longitude;

        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

    }

	public String message;
	public GlobalizedNumber[] recipients;
	public GlobalizedNumber source = new GlobalizedNumber("us", "You forgot to initialize Chat from field");
	public int msgId;
	public int ackId = -1;
	public int length = -1;
	public int sequence = -1;
	public int retryCount = -1;
	public int priority = -1;
	public boolean read = false;
	public boolean delivered = false;
	public int unreadCount = -1;
	public boolean sent = false;
	public ConnectionOptions session = null;
	public String senderId;
	public String senderName;
	public String chatroomId;
	public String chatroomName;
	public String mimeType;
	public String url;
	public String thumbnailUrl;
	public GeoPoint location;
	public String fileName;
	public String defaultChatroomValue;

    /**
     * Equal only when super.equals agrees and msgId, recipients, source and message all match.
     * Recipients are compared element by element with Arrays.equals, and two null arrays count as
     * equal. A null source or message matches only null. Fields such as sequence, read, delivered
     * or chatroomId are ignored, so two copies that differ only in delivery state compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ChatMessage) {
            ChatMessage chat = (ChatMessage) obj;
            boolean bSource = (this.source == null) ? (chat.source == null)
                    : this.source.equals(chat.source);
            boolean bMessage = (this.message == null) ? (chat.message == null)
                    : this.message.equals(chat.message);
			result = super.equals(obj) &&
					this.msgId == chat.msgId &&
					(Arrays.equals(this.recipients, chat.recipients)) &&
					bSource &&
					bMessage;
        }
        return result;
    }

}
