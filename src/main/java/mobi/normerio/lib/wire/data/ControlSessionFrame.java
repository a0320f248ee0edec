package mobi.normerio.lib.wire.data;

public final class ControlSessionFrame extends WireFrame {

    /**
     * Uses the whole payload with zero flags; the length is narrowed to a short, which
     * WireFrame reads unsigned.
     */
    public ControlSessionFrame(int sessionId, byte[] payload) {
        super(sessionId, FrameType.CONTROL_SESSION_INFO, (short) 0, payload, 0, (short) payload.length);
    }

    @Override
    public FrameType getFrameType() {
        return FrameType.CONTROL_SESSION_INFO;
    }

}
