/*
 * Control message holding only a chatroom id, which its one constructor sets.
 */
package mobi.normerio.lib.wire.control;

public final class ChatroomRefMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public String chatroomId;
    
    public ChatroomRefMsg(String chatroomId) {
        this.chatroomId = chatroomId;
    }
}
