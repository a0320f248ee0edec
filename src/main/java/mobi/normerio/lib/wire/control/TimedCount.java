/*
 * Control message pairing a long start time with an integer count, both stored unchecked.
 */
package mobi.normerio.lib.wire.control;

public final class TimedCount extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public long startTime;
  public int count;
  
  public TimedCount(long startTime, int count) {
    this.startTime = startTime;
    this.count = count;
  }
}
