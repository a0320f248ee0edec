/*
 * Two chat kinds, each carrying a one-byte wire code, 0 or 1.
 */
package mobi.normerio.lib.wire.control;

public enum ChatType {
  INDIVIDUAL((byte)0),GROUP((byte)1);
  
  /**
   * Enum.valueOf throws IllegalArgumentException on an unknown name and NullPointerException on
   * null.
   */
  public static ChatType fromName(String name) {
    return Enum.valueOf(ChatType.class, name);
  }
  
  public static ChatType[] copyValues() {
    return ChatType.values().clone();
  }
  
  ChatType(byte code) {
    this.code = code;
  }
  
  byte getCode() {
    return code;
  }
  
  byte code;
}
