/*
 * Control message with a link's text, url and description, used as a MessageCard item and as
 * RichContent.linkPart.
 */
package mobi.normerio.lib.wire.control;

public final class LinkItem extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String text;
  public String url;
  public String description;
  
  public LinkItem(String text, String url, String description) {
    this.text = text;
    this.url = url;
    this.description = description;
  }
}
