/*
 * Mutable control message shaped like ConnectRequest but with an extra address array; protocol
 * defaults to the string UDP.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class MultiConnectRequest extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public GlobalizedNumber address;
  public String host;
  public int port;
  public String protocol = "UDP";
  public int sessionId;
  public GlobalizedNumber addresses[];
}
