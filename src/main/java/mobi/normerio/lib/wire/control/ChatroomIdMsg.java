/*
 * Control message with a message id and a chatroom id. It has the same fields as ChatroomCloseMsg
 * but is a distinct class, so a type check tells the two apart.
 */
package mobi.normerio.lib.wire.control;

public final class ChatroomIdMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public int msgId;
    public String chatroomId;

    public ChatroomIdMsg(int msgId, String chatroomId) {
        super();
        this.msgId = msgId;
        this.chatroomId = chatroomId;
    }
}
