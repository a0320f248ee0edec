/*
 * Control message holding a list of group GlobalizedNumbers, with equality and string form
 * extended from the base to cover the list.
 */
package mobi.normerio.lib.wire.control;

import java.util.List;
import mobi.normerio.lib.phone.GlobalizedNumber;

public final class GroupNumberList extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public List<GlobalizedNumber> groupNumbers;
  
  public GroupNumberList(List<GlobalizedNumber> groupNumbers) {
    this.groupNumbers = groupNumbers;
  }
  
  @Override
  public boolean equals(Object o) {
    // Needs base equality (deviceType and timeStamp) plus List.equals, meaning the same elements
    // in the same order; a null list matches only another null list.
    if (o instanceof GroupNumberList) {
      GroupNumberList other = (GroupNumberList)o;
      if(groupNumbers != null) {
        return super.equals(o) && groupNumbers.equals(other.groupNumbers);
      } else {
        return super.equals(o) && other.groupNumbers == null;
      }
    }
    
    return false;
  }
  
  @Override
  public String toString() {
    return super.toString() + ", gnums:" + groupNumbers;
  }
}
