package mobi.normerio.lib.wire.control;

public final class EndpointInfo extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public final String host;
  public final int port;
  
  /**
   * Host and port are fixed at construction; port is not range-checked.
   */
  public EndpointInfo(String host, int port) {
    this.host = host;
    this.port = port;
  }
}
