/*
 * Control message describing a client build; every field is public, and verified starts false.
 */
package mobi.normerio.lib.wire.control;

public final class BuildInfo extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String platform;
  public int buildNumber;
  public String buildTag;
  public boolean verified = false;
}
