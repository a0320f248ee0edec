/*
 * Control message inviting a list of numbers into a chatroom on behalf of one source number.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ChatroomInviteMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public int msgId;
    public String chatroomId;
    /**
     * Always replaced on construction, because the only constructor assigns source; a null
     * argument leaves it null.
     */
    public GlobalizedNumber source = new GlobalizedNumber("us", "You forgot to initialize ChatroomInviteM.Source");
    public GlobalizedNumber[] invitees;
    /**
     * The constructor does not set this, so it remains null until a caller assigns it.
     */
    public String name;

    public ChatroomInviteMsg(int msgId, String chatroomId, GlobalizedNumber source,
            GlobalizedNumber[] invitees) {
        this.msgId = msgId;
        this.chatroomId = chatroomId;
        this.source = source;
        this.invitees = invitees;
    }
}
