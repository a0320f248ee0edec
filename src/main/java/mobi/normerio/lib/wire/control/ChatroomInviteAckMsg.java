/*
 * Control message answering a chatroom invite. It names the chatroom, the sending number and the
 * invitees, and can carry a ContactList reason.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ChatroomInviteAckMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public int msgId;
    public String chatroomId;
    /**
     * The initializer value never survives construction, because the only constructor assigns
     * source, even a null argument.
     */
    public GlobalizedNumber source = new GlobalizedNumber("us", "You forgot to initialize ChatroomInviteM.Source");
    /**
     * The constructor does not set this, so it stays null until assigned directly.
     */
    public ContactList reason;
    public GlobalizedNumber[] invitees;

    public ChatroomInviteAckMsg(int msgId, String chatroomId, GlobalizedNumber source,
            GlobalizedNumber[] invitees) {
        this.msgId = msgId;
        this.chatroomId = chatroomId;
        this.source = source;
        this.invitees = invitees;
    }

}
