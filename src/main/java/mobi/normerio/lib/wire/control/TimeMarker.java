/*
 * Control message carrying one long start time, stored exactly as passed.
 */
package mobi.normerio.lib.wire.control;

public final class TimeMarker extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public long startTime;
  
  public TimeMarker(long startTime) {
    this.startTime = startTime;
  }
}
