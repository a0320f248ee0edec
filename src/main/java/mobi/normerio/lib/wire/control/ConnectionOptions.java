package mobi.normerio.lib.wire.control;

/**
 * Control message of audio and video toggles plus a host name and region code.
 */
public final class ConnectionOptions extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public boolean audioEnabled = true;
  public boolean videoEnabled = true;
  public String hostName;
  public String regionCode;
  
  /**
   * The sole constructor replaces both field defaults of true, so those initializers never survive
   * construction.
   */
  public ConnectionOptions(boolean audioEnabled, boolean videoEnabled, String hostName, String regionCode) {
    this.audioEnabled = audioEnabled;
    this.videoEnabled = videoEnabled;
    this.hostName = hostName;
    this.regionCode = regionCode;
  }
}
