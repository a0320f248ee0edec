/*
 * Control message with start and end times as longs; nothing checks that end follows start.
 */
package mobi.normerio.lib.wire.control;

public final class TimeRange extends ControlMessage {
  private static final long serialVersionUID = 1L;
  public long startTime;
  public long endTime;
  
  public TimeRange(long startTime, long endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
  }
}
