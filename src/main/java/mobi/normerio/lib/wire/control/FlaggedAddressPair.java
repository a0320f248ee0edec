/*
 * Control message with final source and target GlobalizedNumber references plus a final reversed
 * flag, all fixed at construction and stored exactly as passed.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

/** same as AddressPair but with a flag */
public final class FlaggedAddressPair extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public final GlobalizedNumber from;
  public final GlobalizedNumber to;
  public final boolean reversed;
  
  public FlaggedAddressPair(GlobalizedNumber from, GlobalizedNumber to, boolean reversed) {
    this.from = from;
    this.to = to;
    this.reversed = reversed;
  }
}
