/*
 * Chatroom counterpart of ChatMessage. It has the same text, sender, attachment and delivery
 * fields, lacks the recipients array and adds chatroomIdText. Int counters default to -1 and flags
 * to false, and location reuses ChatMessage.GeoPoint.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ChatroomMessage extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public String message;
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
    /**
     * Only this text form of the chatroom takes part in equals; chatroomId does not.
     */
    public String chatroomIdText = null;
    public String mimeType;
    public String url;
    public String thumbnailUrl;
    public ChatMessage.GeoPoint location;
    public String fileName;
    public String defaultChatroomValue;

    /**
     * Equal when super.equals agrees and msgId, chatroomIdText, source and message all match, with
     * a null field matching only null. Delivery state, sequence and chatroomId are ignored. For
     * example, two messages with chatroomId "a" and "b" but the same chatroomIdText and other
     * compared fields are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ChatroomMessage) {
            ChatroomMessage chat = (ChatroomMessage) obj;
            boolean bSource = (this.source == null) ? (chat.source == null)
                    : this.source.equals(chat.source);
            boolean bMessage = (this.message == null) ? (chat.message == null)
                    : this.message.equals(chat.message);
            result =  super.equals(obj)
                    && this.msgId == chat.msgId
                    && ((this.chatroomIdText == null) ? (chat.chatroomIdText == null)
                            : this.chatroomIdText.equals(chat.chatroomIdText)) && bSource && bMessage;
        }
        return result;
    }
}
