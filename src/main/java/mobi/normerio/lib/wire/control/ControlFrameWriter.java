/*
 * Flattens a one-byte type code followed by a list of MessageBody parts into one byte array, the
 * same layout as ControlFrame's instance side.
 */
package mobi.normerio.lib.wire.control;

import java.util.List;
import mobi.normerio.lib.wire.control.SendMessageMsg.MessageBody;

public final class ControlFrameWriter {  
  
  private byte typeCode;
  private List<MessageBody> parts;
  
  private int contentLength;
  
  //the size of the type byte plus the serialized size of the payload parts
  private int totalLength;
  
  public ControlFrameWriter(byte typeCode, List<MessageBody> payloadParts) {
    this.typeCode = typeCode;
    parts = payloadParts;
    
    //calc the content length
    contentLength = 0;
    for (MessageBody part : parts) {
      // Sizes are summed once here and cached, so parts of 5 and 7 bytes give 12 and 13, and later
      // list edits are ignored.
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
      // Each part is copied at the running offset from index 1; a serialize result shorter than
      // getTotalLength makes arraycopy throw.
      System.arraycopy(curBytes, 0, flattened, start, curLength);
      start += curLength;
    }
    
    
    return flattened;
  }
}
