/*
 * Frames UDP text as a four-byte header plus text, and separately flattens a type code and
 * MessageBody parts into one byte array. createPacket writes what isValidHeader, readText and
 * readHeaderByte read back; instance lengths are computed once in the constructor and reused by
 * toBytes.
 */
package mobi.normerio.lib.wire.control;

import java.net.DatagramPacket;
import java.util.List;
import mobi.normerio.lib.wire.control.SendMessageMsg.MessageBody;

public class ControlFrame {
  
  private static final int MAGIC = 15;
  private static final int RESERVED = 0;
  
  private static final int HEADER_LEN = 4;
  private static final int EXACT_PHONE_LEN = 16;
  /**
   * Works out to 4 + 16 = 20.
   */
  public static final int TOTAL_LEN = HEADER_LEN + EXACT_PHONE_LEN;
  
  public ControlFrame() {
    
  }
  
  public static DatagramPacket createPacket (String msg) {
    // Uses the platform default charset, so "abc" gives a 7-byte packet; no destination address is
    // set.
    byte[] msgArray = msg.getBytes();
    byte[] data = new byte[msgArray.length+HEADER_LEN];
    writeHeader(data);
    System.arraycopy(msgArray, 0, data, HEADER_LEN, msgArray.length);
    return new DatagramPacket(data, data.length);
  }
  
  private static void writeHeader(byte[] header) {
    header[0] = (byte)MAGIC;
    header[1] = RESERVED;
    header[2] = RESERVED;
    header[3] = 15;
  }
  
  public static boolean isValidHeader(byte[] buff) {
    // A buffer holding only the four header bytes is rejected; at least one byte must follow.
    return ((buff.length > HEADER_LEN) && (buff[0]==MAGIC && buff[1]==RESERVED && buff[2]==RESERVED && buff[3]==15));
  }
  
  public static String readText(DatagramPacket received) {
    byte[] data = received.getData();
    // Doesn't check the header; a received length under 4 makes the count negative and throws
    // IndexOutOfBoundsException.
    return new String(data,HEADER_LEN,received.getLength()-(HEADER_LEN));
  }
  
  public static int readHeaderByte(DatagramPacket received) {
    byte[] data = received.getData();
    return data[3];
  }
  
  private byte typeCode;
  private List<MessageBody> parts;
  
  private int contentLength;
  
  //the size of the type byte plus the serialized size of the payload parts
  private int totalLength;
  
  public ControlFrame(byte typeCode, List<MessageBody> payloadParts) {
    this.typeCode = typeCode;
    parts = payloadParts;
    
    //calc the content length
    contentLength = 0;
    for (MessageBody part : parts) {
      // Totals are cached here, so parts of 5 and 7 bytes give 12 and 13; later list changes are
      // not picked up.
      contentLength += part.getTotalLength();
    }
    
    totalLength = 1 + contentLength;
  }
  
  public int getTotalLength() {
    return totalLength;
  }
  
  byte[] toBytes() {
    byte[] flattened = new byte[totalLength];
    
    flattened[0] = typeCode;
    
    int start = 1;
    for (MessageBody part : parts) {
      int curLength = part.getTotalLength();
      byte[] curBytes = part.serialize();
      // Copies getTotalLength bytes of each part, so 5- and 7-byte parts fill indexes 1-5 and
      // 6-12.
      System.arraycopy(curBytes, 0, flattened, start, curLength);
      start += curLength;
    }
    
    
    return flattened;
  }
}
