package mobi.normerio.lib.wire.control;

public final class TypedPayload {
  private ChatType kind;
  private String payload;
  
  public TypedPayload(ChatType kind, String payload) {
    this.kind = kind;
    this.payload = payload;
  }
  
  public int getTotalLength() {
    // One type byte plus the payload's encoded bytes; for example, a five-character ASCII payload gives 6.
    return payload.getBytes().length + 1;
  }

  public byte[] toBytes() {
    byte[] flattened = new byte[getTotalLength()];
    
    flattened[0] = kind.code;
    System.arraycopy(payload.getBytes(),0,flattened,1,flattened.length - 1);
    
    return flattened;
  }
}
