package mobi.normerio.lib.im;

import com.talkray.arcvoice.ArcAudioRecorderHandler;
import com.talkray.arcvoice.ArcError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mobi.normerio.lib.audio.AudioFrame;
import mobi.normerio.lib.audio.AudioLevel;
import mobi.normerio.lib.audio.Resampler;

/**
 * Records audio frames to a file on a background thread once
 * startRecording is called, and optionally writes the resampled
 * samples to a preview file.
 */
public final class AudioFileRecorder implements Runnable {

    /**
     * keepRunning is static and public, so one recorder's stop ends any other recorder's loop.
     */
    private static final String TAG = "Tikl"+AudioFileRecorder.class.getSimpleName();

    public static volatile boolean keepRunning = false;

    private String filePath;
    private File previewFile;
    private File outputFile;
    private volatile boolean recording = false;
    private int frameCount = 0;
    private ArcAudioRecorderHandler audioRecorderHandler;

    /**
     * Constructor
     *
     * @param filePathIn The path to record output audio
     * @param previewFilePath The path of the preview file, or null
     * @param handler Receives the recording callbacks
     */
    public AudioFileRecorder(String filePathIn, String previewFilePath, ArcAudioRecorderHandler handler){
        filePath = filePathIn;
        outputFile = new File(filePath);

        if(previewFilePath!=null){
            previewFile = new File(previewFilePath);
        } else {
            previewFile = null;
        }

        audioRecorderHandler=handler;
    }

    /**
     * Starts the recording to file
     */
    public void startRecording(){
        // A second start while recording reports AUDIO_MESSAGE_ALREADY_RECORDING and starts no
        // thread.
        if (recording) {
            if (null != audioRecorderHandler) {
                audioRecorderHandler.onAudioRecordingFailed(filePath, ArcError.AUDIO_MESSAGE_ALREADY_RECORDING);
            }
        } else {
            // Any playback is stopped before capture starts.
            AudioFilePlayer.stopAndWait();
            recording = true;
            keepRunning = true;
            (new Thread(this)).start();
        }
    }

    /**
     * Gets a recording duration for a file
     *
     * @return 20 for each recorded frame
     */
    public int getDuration(){
        // For example, 50 frames gives 1,000.
        return frameCount * 20;
    }

    public double getLevel(){
        return AudioLevel.getLevel();
    }

    /**
     * Waits 200 ms so capture continues, clears the flag, then waits 100 ms for the loop to finish
     * its last frame. The caller blocks about 300 ms.
     */
    public void stopRecording(){
        try {
            Thread.sleep(200);
            recording = false;
            Thread.sleep(100);
        } catch (Exception ex) {
        }
    }

    public void run(){
        // Reset on each run, so getDuration only covers the latest recording.
        frameCount = 0;
        AudioLevel audioLevel = new AudioLevel();
        Resampler resampler = new Resampler();

        // Both streams are closed, and so flushed, on every way out of the try.
        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                BufferedOutputStream previewOutputStream = previewFile != null
                        ? new BufferedOutputStream(new FileOutputStream(previewFile)) : null) {

            audioLevel.startRecording();

            if (null != audioRecorderHandler) {
                // Reported only after both files are open and audio capture has started.
                audioRecorderHandler.onAudioRecordingStartSuccess(filePath);
            }

            // Loop until the outside caller has expressed the desire to stop
            // recording
            while (recording && keepRunning) {
                AudioFrame frame = audioLevel.readFrame();
                outputStream.write(frame.encodedData);
                if(previewOutputStream!=null){
                    resampler.writeFrame(frame.pcmData, previewOutputStream);
                }
                frameCount++;
            }
        } catch (Exception ex) {
            // Any exception is reported as INVALID_FILE, including an open failure before start
            // success was reported.
            recording = false;
            if (null != audioRecorderHandler) {
                audioRecorderHandler.onAudioRecordingFailed(filePath, ArcError.INVALID_FILE);
            }
        } finally {
            audioLevel.stopRecording();
            recording = false;
        }
        // Cleared on success and failure alike.
        keepRunning = false;
    }
}
