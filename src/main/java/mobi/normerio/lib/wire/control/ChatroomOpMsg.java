/*
 * Control message applying an int flags value to a chatroom. The constructor leaves reason null,
 * and a caller may set it afterwards.
 */
package mobi.normerio.lib.wire.control;

public final class ChatroomOpMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public int msgId;
    public String chatroomId;
    public int flags = 0;
    public ContactList reason;

    public ChatroomOpMsg(int msgId, String chatroomId, int flags) {
        this.msgId = msgId;
        this.chatroomId = chatroomId;
        this.flags = flags;
    }
}
