package mobi.normerio.lib.wire.control;

/**
 * Control message wrapping another ControlMessage with an integer id and a label, all kept in
 * private fields.
 */
public final class Envelope extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  private String label;
  private ControlMessage body;
  private int msgId, ttl;
  
  public Envelope(int msgId, String label, ControlMessage body) {
    this.msgId = msgId;
    this.label = label;
    this.body = body;
  }
  
  /**
   * Copies label and body references from other under a new id; neither constructor sets ttl, so
   * it stays 0.
   */
  public Envelope(int msgId, Envelope other) {
    this.msgId = msgId;
    label = other.label;
    body = other.body;
  }
}
