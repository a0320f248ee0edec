/*
 * Control message tying a chatroom and a port to one source and one destination number. The
 * constructor supplies all five values, which stay public. Unlike the invite messages, no field
 * here has an initializer.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ChatroomInviteDetailMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public int msgId;
    public int port;
    public String chatroomId;
    public GlobalizedNumber source;
    public GlobalizedNumber destination;

    public ChatroomInviteDetailMsg(int msgId, int port, String chatroomId, GlobalizedNumber source,
            GlobalizedNumber destination) {
        this.msgId = msgId;
        this.port = port;
        this.chatroomId = chatroomId;
        this.source = source;
        this.destination = destination;
    }
}
