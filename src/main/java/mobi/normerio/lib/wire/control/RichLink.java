/*
 * Control message with a link's text, title, url and image url strings, assigned as passed and
 * publicly mutable afterwards.
 */
package mobi.normerio.lib.wire.control;

public final class RichLink extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String text;
  public String title;
  public String url;
  public String imageUrl;
  
  public RichLink(String text, String title, String url, String imageUrl) {
    this.text = text;
    this.title = title;
    this.url = url;
    this.imageUrl = imageUrl;
  }
}
