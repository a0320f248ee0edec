/*
 * Control message wrapping a NamedFlagEntry; the four Boolean notify fields start null, so unset
 * stays distinguishable from explicit true or false.
 */
package mobi.normerio.lib.wire.control;

public final class NotificationSettings extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public NamedFlagEntry settings = null;
  public Boolean notifyEmail = null;
  public Boolean notifySms = null;
  public Boolean notifyPush = null;
  public Boolean notifyCall = null;
  
  public NotificationSettings(NamedFlagEntry settings) {
    this.settings = settings;
  }
}
