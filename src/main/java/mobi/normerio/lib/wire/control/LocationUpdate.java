/*
 * Control message with a latitude and longitude as doubles, stored as given with no range check.
 */
package mobi.normerio.lib.wire.control;

public final class LocationUpdate extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public double latitude;
  public double longitude;
  
  public LocationUpdate(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
