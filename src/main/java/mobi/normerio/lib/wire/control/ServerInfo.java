/*
 * Mutable control message describing a server endpoint with aliases and a session id; secure
 * starts true.
 */
package mobi.normerio.lib.wire.control;

public final class ServerInfo extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String serverName;
  public int serverPort;
  public String[] aliases;
  public int sessionId;
  public boolean secure = true;
}
