/*
 * Control message wrapping one text string, used as RichContent's textPart.
 */
package mobi.normerio.lib.wire.control;

public final class TextPart extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String text;
  
  public TextPart(String text) {
    this.text = text;
  }
}
