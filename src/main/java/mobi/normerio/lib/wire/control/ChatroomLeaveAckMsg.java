/*
 * Control message acknowledging that a number left a chatroom, with a ContactList reason. All four
 * fields come from the constructor.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ChatroomLeaveAckMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public int msgId;
    public String chatroomId;
    /**
     * Always overwritten by the constructor argument, including null.
     */
    public GlobalizedNumber source = new GlobalizedNumber("us", "You forgot to initialize ChatroomLeaveM.Source");
    public ContactList reason;

    public ChatroomLeaveAckMsg(int msgId, String chatroomId, GlobalizedNumber source, ContactList reason) {
        this.msgId = msgId;
        this.chatroomId = chatroomId;
        this.source = source;
        this.reason = reason;
    }
                
}
