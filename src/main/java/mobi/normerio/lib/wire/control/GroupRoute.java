/*
 * Control message naming one sender address and an array of recipients, both final references
 * stored as given; the array's elements can still change.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class GroupRoute extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public final GlobalizedNumber sender;  
  public final GlobalizedNumber[] recipients;
  
  public GroupRoute(GlobalizedNumber sender, GlobalizedNumber[] recipients) {
    this.sender = sender;
    this.recipients = recipients;
  }
}
