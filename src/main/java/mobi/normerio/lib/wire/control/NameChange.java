/*
 * Control message carrying a token and a new name, both public and reassignable.
 */
package mobi.normerio.lib.wire.control;

public final class NameChange extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public String token, name;
  
  public NameChange(String token, String name) {
    this.token = token;
    this.name = name;
  }
}
