/*
 * Control message carrying a single token string, public and reassignable.
 */
package mobi.normerio.lib.wire.control;

public final class TokenMessage extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public String token;
  
  public TokenMessage(String token) {
    this.token = token;
  }
}
