/*
 * Wraps a whole payload as a P2P control frame with zero flags, narrowing its length to a short.
 */
package mobi.normerio.lib.wire.data;

public final class P2pControlFrame extends WireFrame {

    public P2pControlFrame(int sessionId, byte[] payload) {
        super(sessionId, FrameType.P2P_CONTROL_INFO, (short) 0, payload, 0, (short) payload.length);
    }

    @Override
    public FrameType getFrameType() {
        return FrameType.P2P_CONTROL_INFO;
    }
}
