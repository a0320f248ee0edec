package mobi.normerio.lib.wire.control;

public final class EndpointInfo extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public final String requestId;
  public final int count;
  
  /**
   * Request id and count are fixed at construction; count is not range-checked.
   */
  public EndpointInfo(String requestId, int count) {
    this.requestId = requestId;
    this.count = count;
  }
}
