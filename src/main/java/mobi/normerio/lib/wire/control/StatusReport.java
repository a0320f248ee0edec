/*
 * Control message of a token and an integer status; the attached ContactList is null until
 * assigned.
 */
package mobi.normerio.lib.wire.control;

public final class StatusReport extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public int status = 0;
  public String token;
  
  public ContactList contactList;
  
  public StatusReport(String token, int status) {
    this.token = token;
    this.status = status;
  }
}
