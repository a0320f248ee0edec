/*
 * Control message of text, a title and a list of LinkItem entries.
 */
package mobi.normerio.lib.wire.control;

import java.util.ArrayList;
import java.util.List;

public final class MessageCard extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String text;
  public String title;
  public List<LinkItem> items;
  
  public MessageCard(String text, String title, List<LinkItem> items) {
    this.text = text;
    this.title = title;
    // Copies the list so later caller changes don't alter it; a null list throws
    // NullPointerException.
    this.items = new ArrayList<LinkItem>(items);
  }
}
