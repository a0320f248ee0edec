/*
 * Wire frame of the control session-info type whose payload is a serialized MessageBatch.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.wire.data.WireFrame;

public final class SessionInfoMessage extends WireFrame {
  public SessionInfoMessage(int convId, short connId, MessageBatch payload) {
    // The batch is serialized twice, and the length is cast to short, so a 40000-byte payload
    // would pass -25536.
    super(convId, FrameType.CONTROL_SESSION_INFO, connId, payload.serialize(), 0, (short) payload.serialize().length);
  }
  
  @Override
  public FrameType getFrameType() {
    return FrameType.CONTROL_SESSION_INFO;
  }
}
