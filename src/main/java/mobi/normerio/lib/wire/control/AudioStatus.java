/*
 * Mutable control message of three audio flags and a volume; with no explicit constructor, all
 * start false or 0.
 */
package mobi.normerio.lib.wire.control;

public final class AudioStatus extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public boolean alive;
  public boolean recording;
  public boolean speaking;
  public int volume;
  
  public void setVolume(int volume) {
    this.volume = volume;
  }
}
