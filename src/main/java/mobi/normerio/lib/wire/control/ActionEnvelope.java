/*
 * Control message wrapping a single RichContent payload, stored as given and left publicly
 * reassignable.
 */
package mobi.normerio.lib.wire.control;

public final class ActionEnvelope extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public RichContent payload;
  
  public ActionEnvelope(RichContent payload) {
    this.payload = payload;
  }
}
