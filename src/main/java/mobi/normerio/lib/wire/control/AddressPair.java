/*
 * Serializable control message pairing a source and a target GlobalizedNumber; both references are
 * final and stored exactly as passed, null included.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class AddressPair extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public final GlobalizedNumber from;
  public final GlobalizedNumber to;
  
  public AddressPair(GlobalizedNumber from, GlobalizedNumber to) {
    this.from = from;
    this.to = to;
  }
}
