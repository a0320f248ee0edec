package mobi.normerio.lib.audio;

import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.session.SessionTask;

/**
 * Stops and resets the session's audio for SessionStarter.
 */
public final class AudioController {
    private static final AudioController instance = new AudioController();

    public static AudioController getInstance() {
        return instance;
    }

    /**
     * Stops sending microphone audio while the session ends; the next session's task clears it.
     */
    public void stopAudio() {
        SessionTask.muteMicAudio = true;
    }

    /**
     * Unmutes the microphone and incoming audio.
     */
    public void resetAudio() {
        SessionManager.INSTANCE.unmuteMicrophone();
        PlaybackControl.getInstance().resetPlayback();
    }
}
