/*
 * Control message carrying a token, an array of addresses and a send time; the array is stored by
 * reference, and the constructor leaves name null.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ContactList extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public String token;
  public GlobalizedNumber[] addresses;
  public long sentAt;
  public String name;
  
  public ContactList(String token, GlobalizedNumber[] addresses, long sentAt) {
    this.token = token;
    this.addresses = addresses;
    this.sentAt = sentAt;
  }
}
