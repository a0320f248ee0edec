/*
 * Control message of an event type, value and text, set only by the constructors and read through
 * getters.
 */
package mobi.normerio.lib.wire.control;

public final class EventNotice extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  private int eventType;
  private int eventValue;
  private String eventMessage;
  
  public EventNotice(int eventType, int eventValue) {
    // Fills in an empty message so the three-argument constructor's rules apply.
    this(eventType, eventValue, "");
  }
  
  public EventNotice(int eventType, int eventValue, String eventMessage) {
    this.eventType = eventType;
    this.eventValue = eventValue;
    // Null becomes the empty string, so getEventMessage never returns null for a notice built by
    // these constructors.
    if (eventMessage == null) {
      this.eventMessage = "";
    } else {
      this.eventMessage = eventMessage;
    }
  }
  
  public int getEventType() {
    return eventType;
  }
  
  public int getEventValue() {
    return eventValue;
  }
  
  public String getEventMessage() {
    return eventMessage;
  }
}
