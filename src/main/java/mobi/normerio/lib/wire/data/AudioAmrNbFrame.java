/*
 * A wire frame whose getFrameType always reports AMR-NB audio, whatever type the constructor wrote
 * into the header.
 */
package mobi.normerio.lib.wire.data;

public final class AudioAmrNbFrame extends WireFrame {
    public AudioAmrNbFrame(int sessionId, FrameType frameType, short flags, byte[] payload, int offset, short payloadSize) {
        super(sessionId, frameType, flags, payload, offset, payloadSize);
    }

    @Override
    public FrameType getFrameType() {
        return FrameType.DATA_AUDIO_AMR_NB;
    }
}
