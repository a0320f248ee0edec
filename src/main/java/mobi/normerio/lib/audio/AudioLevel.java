package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Voice message audio: records 20 ms frames (160 samples at 8 kHz) and codes each to a 38-byte
 * iLBC frame, and plays iLBC frames back. Keeps the recording level and the playback volume.
 */
public class AudioLevel {
    private static final int FREQUENCY = 8000;
    private static final int FRAME_SAMPLES = 160;
    private static final int ILBC_FRAME_BYTES = 38;

    private static volatile double recordingLevel = 0.0;
    private static volatile double playbackLevel = 1.0;

    private AudioRecord recorder;
    private AudioTrack player;
    private final short[] playPcm = new short[FRAME_SAMPLES];
    private final byte[] playBytes = new byte[FRAME_SAMPLES * 2];

    /** The level of the last recorded frame, 0..1 (RMS of full scale). */
    public static double getLevel() {
        return recordingLevel;
    }

    /** The playback volume, 0..1. */
    public static void setLevel(double level) {
        playbackLevel = level;
    }

    public void startRecording() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(FREQUENCY, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME_SAMPLES * 2 * 5);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recorder.startRecording();
    }

    /** Blocks for one 20 ms frame and returns its samples and their iLBC coding. */
    public AudioFrame readFrame() {
        AudioFrame frame = new AudioFrame();
        frame.pcmData = new short[FRAME_SAMPLES];
        frame.encodedData = new byte[ILBC_FRAME_BYTES];
        int read = recorder.read(frame.pcmData, 0, FRAME_SAMPLES);
        if (read < 0) {
            throw new IllegalStateException("AudioRecord read failed: " + read);
        }
        double sum = 0;
        for (short s : frame.pcmData) {
            sum += (double) s * s;
        }
        recordingLevel = Math.sqrt(sum / FRAME_SAMPLES) / 32768.0;
        IlbcCodec.encodeFrame(frame.pcmData, AudioPipeline.USE_ILBC, frame.encodedData, FRAME_SAMPLES);
        return frame;
    }

    public void stopRecording() {
        recordingLevel = 0.0;
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    public void startPlayback() {
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(FREQUENCY, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME_SAMPLES * 2 * 3);
        player = new AudioTrack(AudioManager.STREAM_MUSIC, FREQUENCY, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        player.play();
    }

    /** Decodes one 38-byte iLBC frame and writes it, at the playback volume, to the track. */
    public void playFrame(byte[] ilbcFrame) {
        IlbcCodec.decodeFrame(ilbcFrame, playPcm, ILBC_FRAME_BYTES);
        double volume = playbackLevel;
        for (int i = 0; i < FRAME_SAMPLES; i++) {
            int sample = (int) (playPcm[i] * volume);
            playBytes[2 * i] = (byte) sample;
            playBytes[2 * i + 1] = (byte) (sample >> 8);
        }
        player.write(playBytes, 0, playBytes.length);
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
