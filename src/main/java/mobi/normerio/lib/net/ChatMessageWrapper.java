/*
 * Wraps one chat message of either of two wire types, a ChatMessage or a ChatroomMessage, behind
 * one set of getters and setters. Each delegating accessor tests the ChatMessage field first and
 * falls back to the ChatroomMessage field, so callers need not know which kind they hold. Both
 * wire types expose the same field names, and every getter reads the same field its paired setter
 * writes, so a set followed by a get returns the value just written. Equality, hashing and the
 * string form also delegate to whichever message is wrapped.
 */
package mobi.normerio.lib.net;

import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatroomMessage;
import mobi.normerio.lib.wire.control.ConnectionOptions;

/**
 * Accessor names differ from the fields they touch: setThreadId writes deviceType, setPriority
 * writes ackId, setKind writes priority, setBody writes fileName and setFooter writes mimeType, so
 * check the body before relying on a name.
 */
public final class ChatMessageWrapper {
    /**
     * Set only by the ChatMessage constructor; when non-null it takes precedence in every
     * delegating accessor.
     */
    private ChatMessage chatMessage;
    /**
     * Set only by the ChatroomMessage constructor and read only when chatMessage is null.
     */
    private ChatroomMessage superChatMessage;

    /**
     * There is no null check: passing null leaves both fields null, after which every delegating
     * getter and setter dereferences null and throws NullPointerException, while hashCode still
     * returns 0 and toString returns the empty label.
     */
    public ChatMessageWrapper(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    /**
     * Overload resolution picks this constructor by the argument's static type; the resulting
     * wrapper reports hasChatMessage as false.
     */
    public ChatMessageWrapper(ChatroomMessage chatMessage) {
        this.superChatMessage = chatMessage;
    }

    /**
     * Together with hasChatMessage, this tells callers which wire type is wrapped before they call
     * getChatMessage or getSuperChatMessage; for a wrapper built by either constructor, at most
     * one of the two is true.
     */
    public boolean hasSuperChatMessage() {
        return superChatMessage != null;
    }

    public boolean hasChatMessage() {
        return chatMessage != null;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public ChatroomMessage getSuperChatMessage()
    {
        return superChatMessage;
    }

    /**
     * Writes only the wrapped message, and the other field stays null; every setter below follows
     * the same check-chatMessage-else-superChatMessage order.
     */
    public void setTimeStamp(long timeStamp) {
        if(chatMessage!=null) {
            chatMessage.timeStamp = timeStamp;
        } else {
            superChatMessage.timeStamp = timeStamp;
        }
    }

    public long getTimeStamp() {
        return chatMessage != null ? chatMessage.timeStamp : superChatMessage.timeStamp;
    }

    public void setThreadId(String threadId) {
        if(chatMessage!=null) {
            chatMessage.deviceType = threadId;
        } else {
            superChatMessage.deviceType = threadId;
        }
    }

    public String getThreadId() {
        return chatMessage != null ? chatMessage.deviceType : superChatMessage.deviceType;
    }

    /**
     * Changing msgId also changes hashCode, so a wrapper held in a HashSet or used as a HashMap
     * key should not have its id changed while stored there. Example: on a wrapper built from a
     * ChatroomMessage, setMsgId(7) takes the else branch, after which getMsgId and hashCode both
     * return 7.
     */
    public void setMsgId(int msgId) {
        if(chatMessage!=null) {
            chatMessage.msgId = msgId;
        } else {
            superChatMessage.msgId = msgId;
        }
    }

    public int getMsgId() {
        return chatMessage != null ? chatMessage.msgId : superChatMessage.msgId;
    }

    public void setSender(GlobalizedNumber senderNumber) {
        if(chatMessage!=null) {
            chatMessage.source = senderNumber;
        } else {
            superChatMessage.source = senderNumber;
        }
    }

    public GlobalizedNumber getSender() {
        return chatMessage != null ? chatMessage.source : superChatMessage.source;
    }

    public void setMessage(String message) {
        if(chatMessage!=null) {
            chatMessage.message = message;
        } else {
            superChatMessage.message = message;
        }
    }

    public String getMessage() {
        return chatMessage != null ? chatMessage.message : superChatMessage.message;
    }

    public void setPriority(int priority) {
        if(chatMessage!=null) {
            chatMessage.ackId = priority;
        } else {
            superChatMessage.ackId = priority;
        }
    }

    public int getPriority() {
        return chatMessage != null ? chatMessage.ackId : superChatMessage.ackId;
    }

    public void setUrl(String url) {
        if(chatMessage!=null) {
            chatMessage.url = url;
        } else {
            superChatMessage.url = url;
        }
    }

    public String getUrl() {
        return chatMessage != null ? chatMessage.url : superChatMessage.url;
    }

    /**
     * The nickname pair reads and writes chatroomName, while the avatar pair below uses
     * chatroomId.
     */
    public void setNickname(String chatroomName) {
        if(chatMessage!=null) {
            chatMessage.chatroomName = chatroomName;
        } else {
            superChatMessage.chatroomName = chatroomName;
        }
    }

    public String getNickname() {
        return chatMessage != null ? chatMessage.chatroomName : superChatMessage.chatroomName;
    }

    public void setAvatar(String chatroomId) {
        if(chatMessage!=null) {
            chatMessage.chatroomId = chatroomId;
        } else {
            superChatMessage.chatroomId = chatroomId;
        }
    }

    public String getAvatar() {
        return chatMessage != null ? chatMessage.chatroomId : superChatMessage.chatroomId;
    }

    /**
     * Label maps to senderName and title maps to senderId.
     */
    public void setLabel(String label) {
        if(chatMessage!=null) {
            chatMessage.senderName = label;
        } else {
            superChatMessage.senderName = label;
        }
    }

    public String getLabel() {
        return chatMessage != null ? chatMessage.senderName : superChatMessage.senderName;
    }

    public void setTitle(String title) {
        if(chatMessage!=null) {
            chatMessage.senderId = title;
        } else {
            superChatMessage.senderId = title;
        }
    }

    public String getTitle() {
        return chatMessage != null ? chatMessage.senderId : superChatMessage.senderId;
    }

    public void setLength(int length) {
        if(chatMessage!=null) {
            chatMessage.length = length;
        } else {
            superChatMessage.length = length;
        }
    }

    public int getLength() {
        return chatMessage != null ? chatMessage.length : superChatMessage.length;
    }

    /**
     * Count is stored in sequence, and offset below is stored in retryCount.
     */
    public void setCount(int count) {
        if(chatMessage!=null) {
            chatMessage.sequence = count;
        } else {
            superChatMessage.sequence = count;
        }
    }

    public int getCount() {
        return chatMessage != null ? chatMessage.sequence : superChatMessage.sequence;
    }

    public void setOffset(int offset) {
        if(chatMessage!=null) {
            chatMessage.retryCount = offset;
        }
        else
        {
            superChatMessage.retryCount = offset;
        }
    }

    public int getOffset() {
        return chatMessage != null ? chatMessage.retryCount : superChatMessage.retryCount;
    }

    public void setSubject(String subject) {
        if(chatMessage!=null) {
            chatMessage.defaultChatroomValue = subject;
        } else {
            superChatMessage.defaultChatroomValue = subject;
        }
    }

    public String getSubject() {
        return chatMessage != null ? chatMessage.defaultChatroomValue : superChatMessage.defaultChatroomValue;
    }

    public void setBody(String body) {
        if(chatMessage!=null) {
            chatMessage.fileName = body;
        } else {
            superChatMessage.fileName = body;
        }
    }

    public String getBody() {
        return chatMessage != null ? chatMessage.fileName : superChatMessage.fileName;
    }

    /**
     * Both wire types keep location as ChatMessage.GeoPoint, so a single parameter type serves
     * both branches.
     */
    public void setState(ChatMessage.GeoPoint state) {
        if(chatMessage!=null) {
            chatMessage.location = state;
        } else {
            superChatMessage.location = state;
        }
    }

    public ChatMessage.GeoPoint getState() {
        return chatMessage != null ? chatMessage.location : superChatMessage.location;
    }

    public void setKind(int kind) {
        if(chatMessage!=null) {
            chatMessage.priority = kind;
        } else {
            superChatMessage.priority = kind;
        }
    }

    public int getKind() {
        return chatMessage != null ? chatMessage.priority : superChatMessage.priority;
    }

    public void setRead(boolean read) {
        if(chatMessage!=null) {
            chatMessage.read = read;
        } else {
            superChatMessage.read = read;
        }
    }

    public boolean isRead() {
        return chatMessage != null ? chatMessage.read : superChatMessage.read;
    }

    /**
     * The starred flag is stored in the delivered field.
     */
    public void setStarred(boolean starred) {
        if(chatMessage!=null) {
            chatMessage.delivered = starred;
        } else {
            superChatMessage.delivered = starred;
        }
    }

    public boolean isStarred() {
        return chatMessage != null ? chatMessage.delivered : superChatMessage.delivered;
    }

    public void setFooter(String footer) {
        if(chatMessage!=null) {
            chatMessage.mimeType = footer;
        } else {
            superChatMessage.mimeType = footer;
        }
    }

    public String getFooter() {
        return chatMessage != null ? chatMessage.mimeType : superChatMessage.mimeType;
    }

    /**
     * The retries value is kept in unreadCount.
     */
    public void setRetries(int unreadCount) {
        if(chatMessage!=null) {
            chatMessage.unreadCount = unreadCount;
        } else {
            superChatMessage.unreadCount = unreadCount;
        }
    }

    public int getRetries() {
        return chatMessage != null ? chatMessage.unreadCount : superChatMessage.unreadCount;
    }

    /**
     * The deleted flag is stored in the sent field.
     */
    public void setDeleted(boolean deleted) {
        if(chatMessage!=null) {
            chatMessage.sent = deleted;
        }
        else
        {
            superChatMessage.sent = deleted;
        }
    }

    public boolean isDeleted() {
        return chatMessage != null ? chatMessage.sent : superChatMessage.sent;
    }

    /**
     * Builds a fresh ConnectionOptions on each call and replaces any previous session object
     * instead of updating it; no accessor here reads the session back.
     */
    public void setDetails(boolean active, boolean verified, String name, String company) {

        if(chatMessage!=null) {
            chatMessage.session = new ConnectionOptions(active, verified, name, company);
        } else {
            superChatMessage.session = new ConnectionOptions(active, verified, name, company);
        }

    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal only when both hold the same wire type and the inner messages are
        // equal. Each side of the || requires both wrappers to hold that type, so a ChatMessage
        // wrapper never equals a ChatroomMessage wrapper, even with matching fields. A null
        // argument or any non-wrapper object fails the instanceof test and yields false.
        boolean isEqual = false;
        if(o instanceof ChatMessageWrapper) {
            ChatMessageWrapper chatMessageWrapper = (ChatMessageWrapper)o;
            if((hasChatMessage() && chatMessageWrapper.hasChatMessage() && getChatMessage().equals(chatMessageWrapper.getChatMessage())) ||
                    hasSuperChatMessage() && chatMessageWrapper.hasSuperChatMessage() && getSuperChatMessage().equals(chatMessageWrapper.getSuperChatMessage())) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    /**
     * Example: a wrapper around a ChatMessage with msgId 42 hashes to 42, and a wrapper whose two
     * fields are both null hashes to 0.
     */
    @Override
    public int hashCode() {
        // Equal messages have the same id.
        return chatMessage != null ? chatMessage.msgId : superChatMessage != null ? superChatMessage.msgId : 0;
    }

    @Override
    public String toString() {
        // This starting value is returned only when neither field is set; otherwise the wrapped
        // message's own toString replaces it.
        String toString = "EmptySuperChatMessage";
        if(hasChatMessage()) {
            toString = getChatMessage().toString();
        } else if(hasSuperChatMessage()) {
            toString = getSuperChatMessage().toString();
        }
        return toString;
    }
}
