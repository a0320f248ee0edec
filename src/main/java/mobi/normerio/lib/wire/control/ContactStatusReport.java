/*
 * Control message pairing a token with an integer status; the nested ContactList stays null until
 * it is assigned after construction.
 */
package mobi.normerio.lib.wire.control;

public final class ContactStatusReport extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public String token;
  public int status = 0;
  
  public ContactList contacts;
  
  public ContactStatusReport(String token, int status) {
    this.token = token;
    this.status = status;
  }
}
