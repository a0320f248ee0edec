/*
 * Serializable base for every control message, holding a device type and a creation timestamp that
 * together decide equality.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;

public class ControlMessage implements Serializable {
  public static final int PROTOCOL_VERSION = 0;
  public static final String DEVICE_TYPE = "";

  static final long serialVersionUID = 1L;

  private int version;
  public String deviceType = ControlMessage.DEVICE_TYPE;
  public long timeStamp = 0;

  public ControlMessage() {
    // Java deserialization skips this constructor, so a read message keeps the stamp it was sent
    // with.
    timeStamp = System.currentTimeMillis();
  }

  @Override
  public boolean equals(Object o) {
    // Only deviceType and timeStamp are compared, not the subclass or its fields; a null
    // deviceType throws NullPointerException.
    if (o instanceof ControlMessage) {
      ControlMessage other = (ControlMessage) o;
      return deviceType.equals(other.deviceType) && timeStamp == other.timeStamp;
    }
    
    return false;
  }
  
  @Override
  public String toString() {
    return "deviceType:" + deviceType + ",timeStamp:" + timeStamp;
  }
}
