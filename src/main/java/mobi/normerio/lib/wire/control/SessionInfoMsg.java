/*
 * Control message describing a session endpoint for a chatroom and source: protocol, host, port
 * and media port, plus ConnectionOptions. Protocol is preset to "UDP" until changed.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class SessionInfoMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public String protocol = "UDP";

    public String chatroomId;
    public GlobalizedNumber source;
    public String host;
    public int port;
    public int mediaPort;
    public ConnectionOptions session;
}
