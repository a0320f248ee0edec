/*
 * Control message stating that one source number leaves a chatroom. The message id, chatroom id
 * and source all come from the constructor.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ChatroomLeaveMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public int msgId;
    public String chatroomId;
    /**
     * The initializer value never survives construction, because the only constructor assigns
     * source.
     */
    public GlobalizedNumber source = new GlobalizedNumber("us", "You forgot to initialize ChatroomLeaveM.Source");

    public ChatroomLeaveMsg(int msgId, String chatroomId, GlobalizedNumber source) {
        this.msgId = msgId;
        this.chatroomId = chatroomId;
        this.source = source;
    }
}
