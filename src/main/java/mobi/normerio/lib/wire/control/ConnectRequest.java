/*
 * Mutable control message with an address, host, port, channel and session id for a connection;
 * protocol defaults to the string UDP.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ConnectRequest extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public GlobalizedNumber address;
  public String host;
  public int port;
  public String channel;
  public String protocol = "UDP";
  public int sessionId;
}
