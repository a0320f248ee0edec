/*
 * Control message with a message id, a chatroom id and an int flags value, all set by the
 * constructor.
 */
package mobi.normerio.lib.wire.control;

public final class ChatroomSwitchMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public int msgId;
    public String chatroomId;
    public int flags = 0;
    
    public ChatroomSwitchMsg(int msgId, String chatroomId,  int flags) {
        this.msgId = msgId;
        this.chatroomId = chatroomId;
        this.flags = flags;
    }
}
