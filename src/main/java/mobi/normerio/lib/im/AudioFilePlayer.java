/*
 * Plays a file of fixed-size frames on a background thread by passing each frame to AudioLevel,
 * then posts the result to a handler on the main looper. startPlayback stores the handler and
 * stops any other playback through the shared keepRunning flag. It then sets the flags and starts
 * a thread whose run reads frames until the frame count, a stop or the end of the file. The
 * handler and keepRunning are static, so all players share them, and AudioFileRecorder.stopAndWait
 * stops every running player.
 */
package mobi.normerio.lib.im;

import android.os.Handler;
import android.os.Looper;

import com.talkray.arcvoice.ArcAudioRecorderHandler;
import com.talkray.arcvoice.ArcError;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

import mobi.normerio.lib.audio.AudioLevel;
import mobi.raltetec.global.ControlFrames;

public final class AudioFilePlayer implements Runnable{

    private static final String TAG = "Tikl"+AudioFilePlayer.class.getSimpleName();

    private String filePath;
    private volatile boolean playing = false;
    private File file;
    /**
     * Static, so the latest startPlayback call on any instance picks the handler that receives
     * callbacks for every running player.
     */
    private static ArcAudioRecorderHandler playbackHandler;
    private static volatile boolean keepRunning = false;

    public AudioFilePlayer(String filePathIn){
        filePath = filePathIn;
        file = new File(filePath);
    }

    public void startPlayback(ArcAudioRecorderHandler playbackHandlerIn) {

        // The handler is replaced even when this instance is already playing, in which case
        // nothing else happens.
        playbackHandler = playbackHandlerIn;
        if (!playing) {

            // Stop any other playback and wait for it
            stopAndWait();

            // Start the thread the actually does the playback
            keepRunning = true;
            playing = true;
            (new Thread(this)).start();
        }
    }

    /**
     * Clearing the shared flag ends every player's frame loop and skips the remaining tail delay;
     * the fixed 100 ms sleep gives those loops time to see it before a new playback or recording
     * sets the flag again.
     */
    public static void stopAndWait(){
        keepRunning = false;
        try { Thread.sleep(100); } catch(Exception ex){}
    }

    /**
     * Ends only this instance's loop after its current frame; the thread still waits out the tail
     * delay and then reports finished with didFilePlayFully false, unless the last frame had
     * already been reached.
     */
    public void stopPlayback(){
        playing=false;
    }

    /**
     * Gets a playback duration for a file
     *
     * @return 20 for each 38-byte frame of the file
     */
    public int getDuration(){
        int duration = 0;
        try {
            long fileLength = file.length();
            // Integer division drops a trailing partial frame: with ILBC_FRAME_SIZE = F, a file of
            // 10F+5 bytes gives 10 * 20 = 200. If the length can't be read, 0 is returned.
            duration = (int) ((fileLength / ControlFrames.ILBC_FRAME_SIZE) * 20);
        } catch (Exception ex){
        }
        return duration;
    }

    public void run(){
        byte[] inputFrame = new byte[ControlFrames.ILBC_FRAME_SIZE];
        boolean didFinish = false;
        AudioLevel audioLevel = new AudioLevel();

        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {

            // The frame count is fixed from the file length at start. With a file shorter than one
            // frame, frameCounter starts at 0, but the loop body still runs once and passes one
            // buffer to playFrame before finishing.
            int frameTotal = (int) (file.length() / ControlFrames.ILBC_FRAME_SIZE);
            int frameCounter = frameTotal;

            audioLevel.startPlayback();

            while (playing && keepRunning) {
                try {
                    inputStream.read(inputFrame);
                    audioLevel.playFrame(inputFrame);
                    frameCounter--;
                    if(frameCounter<=0){
                        playing = false;
                        didFinish=true;
                    }
                } catch (EOFException ex) {
                    playing = false;
                    didFinish = true;
                }
            }

            int NUM_DELAYS = 20;

            // Wait up to 20 x 25 ms before closing the input, unless stopped
            for (int iCount = 0; iCount < NUM_DELAYS; iCount++) {
                if (keepRunning) {
                    Thread.sleep(25);
                }
            }

            // Sent after a stop as well, with didFinish false; when an exception escapes, the
            // failure callback below is sent instead and no finished callback is posted.
            notifyFinished(didFinish);
        } catch (Exception ex) {
            // Any exception, including an interrupted sleep or a file that can't be opened, lands
            // here.
            if (null != playbackHandler) {
                playbackHandler.onAudioPlaybackFailed(filePath, ArcError.RECORDING_PLAYBACK_FAILURE);
            }
        } finally {
            // Runs on every exit and clears playing, so a later startPlayback on this instance is
            // not ignored.
            audioLevel.stopPlayback();
            playing = false;
        }
    }


    /**
     * Posting to the main looper runs the callback on the UI thread; playbackHandler is read when
     * the Runnable runs, so a handler set by a later startPlayback receives it.
     */
    private void notifyFinished(final boolean didFilePlayFully) {
        final AudioFilePlayer subject = this;
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                if (null != playbackHandler) {
                    playbackHandler.onAudioPlaybackFinished(subject.filePath, didFilePlayFully);
                }
            }
        });
    }
}
