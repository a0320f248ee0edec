package mobi.normerio.lib.audio;

import mobi.normerio.lib.im.AudioPlayer;
import mobi.normerio.lib.session.SessionManager;

/**
 * The playback that a session takes over: local voice message playback and the session's
 * incoming audio.
 */
public final class PlaybackControl {
    private static final PlaybackControl instance = new PlaybackControl();

    public static PlaybackControl getInstance() {
        return instance;
    }

    /**
     * Stops a voice message that is playing, so that it does not play over the session.
     */
    public void stopPlayback() {
        AudioPlayer.stop();
    }

    /**
     * Puts incoming audio back to unmuted.
     */
    public void resetPlayback() {
        SessionManager.INSTANCE.unmuteIncomingAudio();
    }
}
