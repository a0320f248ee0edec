/*
 * start opens a microphone recorder and a voice-call track, both 8 kHz mono 16-bit. readFrame
 * fills 160 samples and codes them into 38 bytes, and writeFrame decodes 38 bytes into 320
 * little-endian PCM bytes and plays them. start, stop and setEnabled are synchronized and guarded
 * by the volatile started flag. readFrame and writeFrame take no lock and need start to have run
 * first.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pure-Java pipeline on the platform's AudioRecord and AudioTrack: 20 ms frames of 8 kHz PCM,
 * sent and received as 38-byte iLBC frames coded with IlbcCodec.
 */
public final class LegacyAudioPipeline extends AudioPipeline {
    /**
     * 160 samples at 8000 Hz make one 20 ms frame, and each frame codes to 38 bytes.
     */
    private static final int RATE = 8000;
    private static final int FRAME_SAMPLES = 160;
    private static final int ILBC_BYTES = 38;

    private final short[] recordFrame = new short[FRAME_SAMPLES];
    private final short[] playFrame = new short[FRAME_SAMPLES];
    /**
     * Two bytes per 16-bit sample, so 320 bytes per frame.
     */
    private final byte[] playBytes = new byte[FRAME_SAMPLES * 2];
    private AudioRecord recorder;
    private AudioTrack player;
    private volatile boolean started;

    @Override
    public synchronized void start() {
        int recordSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int playSize = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The record buffer holds at least five frames, 160·2·5 = 1600 bytes, or the platform
        // minimum if that is larger.
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(recordSize, FRAME_SAMPLES * 2 * 5));
        // The play buffer holds at least three frames, 960 bytes.
        player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(playSize, FRAME_SAMPLES * 2 * 3), AudioTrack.MODE_STREAM);
        recorder.startRecording();
        player.play();
        // Set last, so isStarted only reports true once both the recorder and the track are
        // running.
        started = true;
    }

    @Override
    public synchronized void stop() {
        // A repeated stop returns here, so the recorder and track are not released twice.
        if (!started) {
            return;
        }
        // Cleared before teardown, so isStarted reads false while the devices are being released.
        started = false;
        EchoCanceller.releaseEchoCanceller();
        recorder.stop();
        recorder.release();
        player.stop();
        player.release();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isOpus() {
        return false;
    }

    /**
     * Turns the platform echo canceller on the recorder on or off.
     */
    @Override
    public synchronized void setEnabled(boolean echoSuppress) {
        // The echo canceller attaches only to a running recorder; otherwise any existing one is
        // released.
        if (echoSuppress && started) {
            EchoCanceller.enableEchoCanceller(recorder);
        } else {
            EchoCanceller.releaseEchoCanceller();
        }
    }

    /**
     * Records one 20 ms frame and codes it into aFrame; returns 38, or -1 when recording fails.
     */
    @Override
    public int readFrame(byte[] aFrame) {
        // AudioRecord.read may return fewer samples than asked, so reads repeat until 160 are
        // collected; for example, 100 and then 60.
        for (int got = 0; got < FRAME_SAMPLES; ) {
            int n = recorder.read(recordFrame, got, FRAME_SAMPLES - got);
            // A zero count is treated like an error, so the loop cannot spin on empty reads.
            if (n <= 0) {
                return -1;
            }
            got += n;
        }
        IlbcCodec.encodeFrame(recordFrame, AudioPipeline.USE_ILBC, aFrame, ILBC_BYTES);
        return ILBC_BYTES;
    }

    /**
     * Decodes one iLBC frame and plays it; returns the bytes played.
     */
    @Override
    public int writeFrame(byte[] aFrame) {
        IlbcCodec.decodeFrame(aFrame, playFrame, AudioPipeline.USE_ILBC);
        // Views playBytes as little-endian shorts and copies the 160 decoded samples into its 320
        // bytes. A fresh view is made on each call, so writing always starts at byte 0.
        ByteBuffer.wrap(playBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(playFrame);
        // Returns AudioTrack.write's result, which is the bytes written or a negative error code.
        return player.write(playBytes, 0, playBytes.length);
    }

    @Override
    public void writeToBuffer(byte[] frameIn, int sequenceNum) {
        // The sequence number is ignored, so frames play in the order they arrive.
        writeFrame(frameIn);
    }

    @Override
    public void playBuffer(byte[] frameIn, int startByteNum, int length) {
        // Writes the bytes to the track without decoding, so the caller must supply 16-bit PCM.
        player.write(frameIn, startByteNum, length);
    }
}
