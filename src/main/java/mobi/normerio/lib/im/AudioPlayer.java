/*
 * Keeps at most one AudioFilePlayer in a static field, so starting a playback first stops the
 * previous one, and clamps the output volume. A null path is reported to the handler as
 * INVALID_FILE; exceptions from creating or starting the player are caught and not reported.
 */
package mobi.normerio.lib.im;

import com.talkray.arcvoice.ArcAudioRecorderHandler;
import com.talkray.arcvoice.ArcError;

import java.io.File;

import mobi.normerio.lib.audio.AudioLevel;

public final class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    private static AudioFilePlayer tiklAudioFilePlayer = null;
    private static final int MAX_RECORDING_TIME = 179;
    public static final int MIN_REC_TIME = 1;
    private static final int PROGRESS_STEPS_PER_SECOND = 2;
    private static int maxProgress;

    public static void play(final String path, ArcAudioRecorderHandler handler) {
        if (path == null) {
            if (handler != null) {
                handler.onAudioPlaybackFailed(path, ArcError.INVALID_FILE);
            }
            return;
        }
        try {
            new File(path);
        } catch (final Exception e) {
            if (handler != null) {
                handler.onAudioPlaybackFailed(path, ArcError.INVALID_FILE);
            }
            return;
        }

        // Stop any currently playing instances
        stop();

        // start audio player
        try {
            // The field is set before startPlayback, so if starting throws, a later stop() still
            // reaches this player.
            tiklAudioFilePlayer = new AudioFilePlayer(path);
            tiklAudioFilePlayer.startPlayback(handler);
            // Whole seconds times two progress steps: a duration of 4500 gives 4500 / 1000 = 4 by
            // integer division, then 4 * 2 = 8 steps.
            maxProgress = (tiklAudioFilePlayer.getDuration() / 1000) * PROGRESS_STEPS_PER_SECOND;
            String.valueOf(maxProgress);

        } catch (final IllegalArgumentException e) {
        } catch (final IllegalStateException e) {
        } catch (final Exception e) {
        }
    }

    /**
     * When nothing is playing this only clears the field; clearing it makes the next play build a
     * fresh player.
     */
    public static void stop() {
        if (tiklAudioFilePlayer != null) {
            tiklAudioFilePlayer.stopPlayback();
        }
        tiklAudioFilePlayer = null;
    }

    /**
     * Clamps to the range 0.0 to 1.0, so -0.5 sets 0.0 and 1.7 sets 1.0; NaN fails both
     * comparisons and is passed through unchanged.
     */
    public static void setVolume(double level) {
        if (level < 0.0) {
            AudioLevel.setLevel(0.0);
        }
        else if (level > 1.0) {
            AudioLevel.setLevel(1.0);
        }
        else {
            AudioLevel.setLevel(level);
        }
    }
}
