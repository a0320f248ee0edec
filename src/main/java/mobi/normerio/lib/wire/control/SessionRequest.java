/*
 * Control message asking for a session from a source address to either named groups or explicit
 * destinations, with equality and text form covering all three.
 */
package mobi.normerio.lib.wire.control;

import java.util.Arrays;
import mobi.normerio.lib.phone.GlobalizedNumber;

public final class SessionRequest extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  /**
   * Both constructors overwrite this default with their argument, even a null one.
   */
  public GlobalizedNumber source = new GlobalizedNumber("us","You forgot to initialize SessionReqM.Source");
  public String[] groups;
  public GlobalizedNumber[] destinations;
  
  /**
   * Leaves destinations null.
   */
  public SessionRequest(GlobalizedNumber source, String[] groups) {
    this.source = source;
    this.groups = groups;
  }
  
  /**
   * Leaves groups null.
   */
  public SessionRequest(GlobalizedNumber source, GlobalizedNumber[] destinations) {
    this.source = source;
    this.destinations = destinations;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o instanceof SessionRequest) {
      SessionRequest other = (SessionRequest) o;
      // Base fields and source must match, plus both the groups and the destinations arrays;
      // Arrays.equals treats two null arrays as equal.
      if(super.equals(o) && source.equals(other.source) && Arrays.equals(groups, other.groups)
          && Arrays.equals(destinations, other.destinations)) { return true; }
    }
    
    return false;
  }
  
  @Override
  public String toString() {
    // Arrays.toString prints null for whichever array the constructor left unset.
    return super.toString() + ", source:" + source +
        ", group:" + Arrays.toString(groups) + 
        ", globalizedDestination:" + Arrays.toString(destinations);
  }
}
