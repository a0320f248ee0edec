/*
 * Drives one static AudioFileRecorder for voice messages and estimates a recording's length from
 * its file size. startRecording2 unmutes the microphone, calls UrlManager.requestUrls(2), reuses a
 * recorder that is still running or builds a new one, and starts it. stopRecording stops it and
 * clears both the recorder and the handler, so the next start builds a fresh recorder. isRecording
 * holds the outcome of the last start or stop.
 */
package mobi.normerio.lib.im;

import android.content.Context;
import android.media.AudioManager;

import com.talkray.arcvoice.ArcAudioRecorderHandler;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClient;

import java.io.File;

import mobi.raltetec.global.ControlFrames;

public final class AudioRecorder {
    private final static String TAG = AudioRecorder.class.getSimpleName();
    protected static boolean isRecording;
    private static AudioFileRecorder tiklAudioFileRecorder = null;
    public static final int MAX_REC_TIME = 30;
    public static final int MIN_REC_TIME = 1;

    private static ArcAudioRecorderHandler audioRecorderHandler;

    public static void startRecording2(final String contactId, final String path, final ArcAudioRecorderHandler handler) {
        audioRecorderHandler = handler;
        final AudioManager am = (AudioManager) ArcClient.INSTANCE.context.getSystemService(Context.AUDIO_SERVICE);
        am.setMicrophoneMute(false);
        UrlManager.INSTANCE.requestUrls(2);
        try {
            // A new recorder is built when none exists or AudioFileRecorder.keepRunning is false;
            // otherwise startRecording is called again on the one already running.
            if (tiklAudioFileRecorder == null || !AudioFileRecorder.keepRunning) { // else it reports ALREADY_RECORDING
                tiklAudioFileRecorder = new AudioFileRecorder(path, null, audioRecorderHandler);
            }
            tiklAudioFileRecorder.startRecording();
            // Set only once startRecording returns without throwing.
            isRecording = true;
        }
        catch (final Exception e) {
            new StringBuilder("Exception while recording.. ").append(e);
            if (audioRecorderHandler != null) { // Failed, tell client
                audioRecorderHandler.onAudioRecordingFailed(contactId, ArcError.INVALID_FILE);
            }
        }
    }

    public static void stopRecording() {
        isRecording = false;
        if (tiklAudioFileRecorder != null) {
            tiklAudioFileRecorder.stopRecording();
        }
        tiklAudioFileRecorder = null;
        audioRecorderHandler = null;
    }

    /**
     * Integer division of the millisecond estimate: a null file gives -1 / 1000 = 0, and any
     * estimate under 1000 ms also gives 0.
     */
    public static int getDurationSeconds(final File file) {
        return estimateDuration(file) / 1000;
    }

    /** Estimated duration in milliseconds from the file size; -1 for a null file. */
    private static int estimateDuration(final File file) {
        int msec = 0;
        try {
            // Each whole block of ILBC_FRAME_SIZE bytes counts as one 20 ms frame, so a file of
            // 150 full frames plus part of another gives 150 * 20 = 3000 ms; the product is taken
            // in long and then cast to int, and if length throws, msec stays 0.
            msec = (file == null) ? -1 : (int) (file.length() / ControlFrames.ILBC_FRAME_SIZE * 20L);
        }
        catch (final Exception e) {
        }
        return msec;
    }

    /**
     * Returns 0.0 once stopRecording has cleared the recorder, or before any recording starts.
     */
    public static double getCurrentRecordingVolume() {
        if (tiklAudioFileRecorder != null) {
            return tiklAudioFileRecorder.getLevel();
        }
        return 0.0;
    }
}
