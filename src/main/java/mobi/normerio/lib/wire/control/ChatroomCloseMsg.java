/*
 * Control message naming a chatroom by id, with a message id. The constructor sets both after the
 * superclass constructor runs.
 */
package mobi.normerio.lib.wire.control;

public final class ChatroomCloseMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public int msgId;
    public String chatroomId;
    
    public ChatroomCloseMsg(int msgId, String chatroomId) {
        super();
        this.msgId = msgId;
        this.chatroomId = chatroomId;
    }
}
