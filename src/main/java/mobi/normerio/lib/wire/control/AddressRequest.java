/*
 * Control message carrying one GlobalizedNumber address, fixed at construction, and a token string
 * that stays publicly reassignable afterwards.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class AddressRequest extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public String token;
  public final GlobalizedNumber address;
  
  public AddressRequest(GlobalizedNumber address, String token) {
    this.address = address;
    this.token = token;
  }
}
