/*
 * Control message pairing a chatroom id with an on/off flag. The constructor sets both, and they
 * stay public.
 */
package mobi.normerio.lib.wire.control;

public final class ChatroomFlagMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public String chatroomId;
    public boolean enabled;
    
    public ChatroomFlagMsg(String chatroomId, boolean enabled) {
        this.chatroomId = chatroomId;
        this.enabled = enabled;
    }
}
