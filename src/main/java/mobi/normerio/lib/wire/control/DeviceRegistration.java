/*
 * Control message describing a registering device: hardware, locale, carrier and version strings
 * plus its address, a push registration id, a user agent and a retry count.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class DeviceRegistration extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public String manufacturer;
  public String deviceName;
  private int flags;
  public String country;
  public String locale;
  public String timezone;
  public String carrier;
  public String osVersion;
  public String model;
  public String appVersion;
  public String c2dmRegistrationId;
  public GlobalizedNumber address;
  public String userAgent;
  public int retryCount;
}
