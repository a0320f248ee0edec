/*
 * Mutable control message of transport counters and quality figures as ints, plus an alive flag;
 * all start at 0 or false.
 */
package mobi.normerio.lib.wire.control;

public final class StatsReport extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public int packetsSent;
  public int packetsReceived;
  public int packetsLost;
  public int bytesSent;
  public int bytesReceived;
  public int jitter;
  public int bitrate;
  public int rtt;
  public boolean alive;
  public int level;
}
