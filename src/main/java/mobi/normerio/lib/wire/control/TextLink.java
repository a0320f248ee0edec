/*
 * Control message pairing display text with a url; RichContent uses it as imagePart.
 */
package mobi.normerio.lib.wire.control;

public final class TextLink extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String text;
  public String url;
  
  public TextLink(String text, String url) {
    this.text = text;
    this.url = url;
  }
}
