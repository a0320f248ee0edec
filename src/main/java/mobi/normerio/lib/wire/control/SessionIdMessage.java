/*
 * Control message carrying one session id, set only by the constructor and read back through
 * getSessionId.
 */
package mobi.normerio.lib.wire.control;

public final class SessionIdMessage extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  private int sessionId;
  
  public SessionIdMessage(int sessionId) {
    this.sessionId = sessionId;
  }
  
  public int getSessionId() {
    return sessionId;
  }
}
