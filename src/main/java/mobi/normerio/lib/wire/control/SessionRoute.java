/*
 * Control message binding a session id to a source and a destination address; all three are final
 * and fixed when the message is built.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class SessionRoute extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public final int sessionId;
  public final GlobalizedNumber sourceAddress;
  public final GlobalizedNumber destAddress;
  
  public SessionRoute(int sessionId, GlobalizedNumber sourceAddress, GlobalizedNumber destAddress) {
    this.sessionId = sessionId;
    this.sourceAddress = sourceAddress;
    this.destAddress = destAddress;
  }
}
