/*
 * Control message holding a button's text, url and description strings, assigned unchecked in
 * constructor order and publicly mutable afterwards.
 */
package mobi.normerio.lib.wire.control;

public final class ButtonPart extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String text;
  public String url;
  public String description;
  
  public ButtonPart(String text, String url, String description) {
    this.text = text;
    this.url = url;
    this.description = description;
  }
}
