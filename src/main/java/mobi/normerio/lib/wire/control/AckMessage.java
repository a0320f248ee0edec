/*
 * Serializable control message carrying one integer message id beside the inherited base fields.
 */
package mobi.normerio.lib.wire.control;

public final class AckMessage extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public int msgId;
  
  public AckMessage(int msgId) {
    this.msgId = msgId;
  }
}
