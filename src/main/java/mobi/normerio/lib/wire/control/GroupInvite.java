/*
 * Control message carrying a token, a group name and an array of member addresses; the array is
 * kept by reference, so caller edits show through.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class GroupInvite extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public String token;
  public GlobalizedNumber[] addresses;
  public String name;
  
  public GroupInvite(String token, GlobalizedNumber[] addresses, String name) {
    this.token = token;
    this.addresses = addresses;
    this.name = name;
  }
}
