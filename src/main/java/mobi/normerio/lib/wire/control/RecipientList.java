/*
 * Control message with a creation time, a priority and a list of recipient addresses kept by
 * reference; expiry starts at 0 and the constructor leaves it there.
 */
package mobi.normerio.lib.wire.control;

import java.util.List;
import mobi.normerio.lib.phone.GlobalizedNumber;

public final class RecipientList extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public long createdAt;
  public long expiry = 0;
  public int priority;
  public List<GlobalizedNumber> recipients;
  
  public RecipientList(long createdAt, List<GlobalizedNumber> recipients, int priority) {
    this.createdAt = createdAt;
    this.recipients = recipients;
    this.priority = priority;
  }
}
