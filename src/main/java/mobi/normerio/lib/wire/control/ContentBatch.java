/*
 * Control message grouping RichContent items under one creation time.
 */
package mobi.normerio.lib.wire.control;

import java.util.ArrayList;
import java.util.List;

public final class ContentBatch extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public long createdAt;
  public List<RichContent> contents;
  
  public ContentBatch(long createdAt, List<RichContent> contents) {
    this.createdAt = createdAt;
    // Copies the caller's list, so later changes to it don't reach this message; a null list
    // throws NullPointerException.
    this.contents = new ArrayList<RichContent>(contents);
  }
}
