/*
 * Control message with a message id, a session id and sender and receiver addresses, all public
 * and set together by the sole constructor.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class RelayRequest extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public int msgId;
  public int sessionId;
  public GlobalizedNumber sender;
  public GlobalizedNumber receiver;
  
  public RelayRequest(int msgId, int sessionId, GlobalizedNumber sender, GlobalizedNumber receiver) {
    this.msgId = msgId;
    this.sessionId = sessionId;
    this.sender = sender;
    this.receiver = receiver;
  }
}
