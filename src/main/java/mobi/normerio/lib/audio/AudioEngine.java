/*
 * Runs a call's audio through a NativeAudio instance that start() creates and stop() closes, so
 * start() must come first for every native-backed method. start() passes a latency offset chosen
 * from the device model and sample rate, then opens the native side with settings picked from the
 * CPU architecture, then sets the Opus bitrate and speaker mode. readFrame and writeFrame pull
 * encoded frames out of the native side, and writeToBuffer and playBuffer push received frames in
 * with their sequence numbers. Helper methods size AudioRecord and AudioTrack buffers, reset the
 * playback state, and keep ten-entry histories of frame power.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import mobi.normerio.lib.phone.PlatformUtils;

public final class AudioEngine extends AudioPipeline {

    /**
     * Creates objects only in slots that are still null, so slots already filled are reused on
     * each reset. It also zeroes silenceFrame, one 160-sample frame.
     */
    void resetJitterBuffers() {

        for (int i = 0; i < CIRCULAR_BUF_SIZE; i++)
            if (frameSlots[i] == null)
                frameSlots[i] = new FrameFileConverter();

        for (int i = 0; i < REF_ECHO_SIZE; i++)
            if (packetSlots[i] == null)
                packetSlots[i] = new TalkrayAudio(this);

        for (int i = 0; i < silenceFrame.length; i++)
            silenceFrame[i] = 0;
    }

    private static final String TAG = "STFDCodec";
    /**
     * At the 8000 Hz, 16-bit mono format set below, 20 ms is 160 samples times 2 bytes, which is
     * 320 bytes.
     */
    private static final int pcmFrameSizeBytes = 320; //each raw pcm frame is 20ms
    private static final int ilbcFrameSizeBytes = 38; //compressed size per 20ms frame
    /**
     * 160 samples, the count the power helpers and echo buffers use.
     */
    private static final int pcmFrameSizeShorts = pcmFrameSizeBytes / 2;
    private int minLatency;
    private int maxLatency;
    /**
     * Slot count for frameSlots.
     */
    private static final int CIRCULAR_BUF_SIZE = 300;
    private static final int latencyOffSetInMs = 230;

    public AudioEngine() {
        super();
        new IlbcCodec();
        // Created here so echoCancelOutgoing and feedIncomingAudio can use it with no null check.
        echoCanceller = new EchoCancel();
    }

    @Override
    public boolean isStarted() {
        // Returns true whether or not start() or stop() has run.
        return true;
    }

    @Override
    public boolean isOpus() {
        return true;
    }
    /**
     * Calculate power in each frame for debugging
     */

    private void logFramePower(short[] frame1, short[] frame2) {
        // Adds raw signed sample values, not their squares, so positive and negative samples
        // cancel; integer division then truncates toward zero.
        int power1 = 0;
        int power2 = 0;
        for (int i = 0; i < pcmFrameSizeShorts; i++) {
            power1 += frame1[i];
            power2 += frame2[i];
        }

        power1 /= pcmFrameSizeShorts;
        power2 /= pcmFrameSizeShorts;

        new StringBuilder().append(framesRecorded).append(":Frame Power = ").append(power1).append(":").append(power2);

    }


    /**
     * Gives the RMS level of one frame: it sums the squared samples, divides by 160, and takes the
     * approximate sqrt. A frame of all 100s gives 1,600,000 / 160 = 10000, which comes out as
     * about 101. Each square is at most 2^30, so it fits in an int before it is added to the long
     * sum.
     */
    private int computeFramePower(short[] frame) {
        long power = 0;
        for (int i = 0; i < pcmFrameSizeShorts; i++) {
            power += (frame[i] * frame[i]);
        }

        power /= pcmFrameSizeShorts;
        power = (int) sqrt(power);

        return (int) power;
    }

    /**
     * With 20 ms frames, 8 frames is 160 ms and 50 frames is 1 s; resetPlayback starts
     * jitterWriteIndex at the minimum.
     */
    private static final int NW_JITTER_BUF_MIN_IN_FRAMES = 8;
    private static final int NW_JITTER_BUF_MAX_IN_FRAMES = 50;

    @Override
    public synchronized void setEnabled(boolean enable) {
        // On a tablet, speaker mode is forced on and the argument is ignored.
        if (TalkrayAudio.isTablet()) {
            nativeAudio.setSpeakerMode(true);

            return;
        }
        // Needs start() to have created nativeAudio.
        nativeAudio.setSpeakerMode(enable);
    }

    /////////////////////////////////////////////////////////////////////////////////
    public final class FrameFileConverter {
        private boolean isNew;
        private short[] pcmBuffer;
        private AudioEngine engine;

        private FrameFileConverter(AudioEngine engine) {
        }

        public FrameFileConverter() {  //Constructor Default

        }

        /**
         * Convert An Ilbc File into a pcm File, the same way PcmFileConverter does.
         */
        public static int convertIlbcFile(String inFile, String outFile) {
            // Passes both paths straight through and returns that converter's 0 or -1 result.
            return PcmFileConverter.convertIlbcFile(inFile, outFile);
        }
    }

    private void openNative() {
        // The check is lowercased, so any case of "armv5" or "armv6" matches; a null os.arch takes
        // the non-ARMv6 path.
        String arch = System.getProperty("os.arch");
        boolean armv6 = false;
        if (arch != null) {
            arch = arch.toLowerCase();
            if (arch.contains("armv6") || arch.contains("armv5")) {
                armv6 = true;
            }
        }
        if (armv6) {
            // Older ARM cores get the mobile echo-cancel version, with noise suppression and gain
            // control off, at a fixed 8000 Hz.
            nativeAudio.open(NativeAudio.EC_MOBILE_VERSION, NativeAudio.NS_OFF, NativeAudio.AGC_OFF, 8000);
        } else {
            // Other cores use the PC version, with noise suppression and gain control on, at the
            // rate TalkrayAudio reports.
            int samplingRate = TalkrayAudio.getSampleRate();
            nativeAudio.open(NativeAudio.EC_PC_VERSION, NativeAudio.NS_ON, NativeAudio.AGC_ON, samplingRate);
        }
    }

    /**
     * 12 kbit/s, passed to the native side in start() after it is opened.
     */
    private static final int Opus_Bitrate = 12000;

    public short getLatencyOffset() {
        String androidModel = Build.MODEL.toUpperCase();
        int samplingRate = TalkrayAudio.getSampleRate();

        // The table default stays in place unless the upper-cased model name matches one of the
        // substrings below, which are checked in order. A "Nexus 7" at 44100 Hz gets 50, and at
        // 16000 Hz it gets 340. "MI 4W" gets 120 at any rate.
        short latencyOffset = (short) LatencyTable.defaultLatencyFor(samplingRate);

        try {
            if (androidModel.contains("NEXUS 10")) {
                if (samplingRate == 44100 || samplingRate == 48000) {
                    latencyOffset = 50;
                } else {
                    latencyOffset = 350;
                }
            } else if (androidModel.contains("NEXUS 7") || androidModel.contains("NEXUS 5")) {
                if (samplingRate == 44100 || samplingRate == 48000) {
                    latencyOffset = 50;
                } else {
                    latencyOffset = 340;
                }
            } else if (androidModel.contains("GALAXY NEXUS")) {
                if (samplingRate == 44100 || samplingRate == 48000) {
                    latencyOffset = 50;
                } else {
                    latencyOffset = 250;
                }
            } else if (androidModel.contains("MI 4W")) {
                latencyOffset = 120;
            }
        } catch (Exception e) {
            new StringBuilder("Exception while getting model...").append(e);
        }

        new StringBuilder("model: ").append(androidModel).append(":Latency:").append(latencyOffset);

        return latencyOffset;
    }

    @Override
    public synchronized void start() {
        // Platform minimums for 8000 Hz mono 16-bit; here they only go into the diagnostic text
        // built next.
        int minRecord = AudioRecord.getMinBufferSize(frequency, channelConfig, audioFormat);
        int minPlay = AudioTrack.getMinBufferSize(frequency, channelConfig, audioFormat);

        new StringBuilder("Min Record Buffer: ").append(minRecord).append(" Min Play Buffer:").append(minPlay);

        // Each start() makes a fresh NativeAudio, and every later native call in this class goes
        // through this field.
        nativeAudio = new NativeAudio();
        long startTime = System.currentTimeMillis();

        // The latency offset is set before openNative(), while the bitrate and speaker mode are
        // set after it.
        nativeAudio.setLatencyOffset(getLatencyOffset());
        openNative();
        nativeAudio.setOpusBitrate(Opus_Bitrate);
        long endTime = System.currentTimeMillis();
        long timeElapsed = endTime - startTime;
        // Tablets always start in speaker mode, which matches setEnabled forcing it on for them.
        if (TalkrayAudio.isTablet()) {
            nativeAudio.setSpeakerMode(true);
        } else {
            nativeAudio.setSpeakerMode(false);
        }
    }

    @Override
    public synchronized void stop() {
        nativeAudio.close(1);//NATIVE LIB

    }

    private void initRecorder() {
        int requestedBufferSizeInBytes = AudioRecord.getMinBufferSize(frequency, channelConfig, audioFormat);
        // Adds five frames (1600 bytes) to the platform minimum; a minimum of 640 bytes gives 2240
        // bytes.
        recordBufferSize = requestedBufferSizeInBytes + (pcmFrameSizeBytes * 5);

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfig, audioFormat, recordBufferSize);

        // Kept so resetPlayback can turn the platform minimum into a frame count.
        minRecordBufferSize = requestedBufferSizeInBytes;
        framesRecorded = 0;

        new StringBuilder("Voxa Recording Min Buffer in Bytes:=").append(requestedBufferSizeInBytes).append(" Our Buffer:").append(recordBufferSize);

    }

    @Override
    public int readFrame(byte[] myIlbcFrame) {
        // Fills the caller's buffer with one encoded iLBC frame from the native side and returns
        // its length; each call counts as one recorded frame.
        int readLen = nativeAudio.readIlbcFrame(myIlbcFrame);
        framesRecorded++;
        return readLen;
    }

    @Override
    public int writeFrame(byte[] myOpusFrame) {
        // Fills the caller's buffer from the native Opus output and returns its length; it counts
        // toward framesRecorded just as readFrame does.
        int writeLen = nativeAudio.readOpusFrame(myOpusFrame);
        framesRecorded++;
        return writeLen;
    }

    private void stopRecorder() {
        new StringBuilder("Ilbc Audio recorder Stopped Frames Recorded = ").append(framesRecorded);
        // Needs initRecorder to have run; a null recorder or a failing stop throws, and the catch
        // below absorbs it.
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            new StringBuilder("Exception while closing stoping recorder ").append(e.getMessage());
        }
    }

    private void stopPlayer() {
        // Cleared before the track is touched, so playback code that reads the volatile flag sees
        // playback as off.
        playing = false;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                new StringBuilder("Exception while stopping player...").append(e.getMessage());

            } finally {
                // The finally block releases the track and drops it even when stop() throws.
                player.release();
                player = null;
            }
        }
    }

    private void startPlayer() {
        framesPlayed = 0;
        playing = false;
        int requestedBufferSize = AudioTrack.getMinBufferSize(frequency, channelConfig, audioFormat);
        // Never less than three frames (960 bytes): a platform minimum of 640 gives 960, while
        // 1024 stays 1024.
        playBufferSize = Math.max(pcmFrameSizeBytes * 3, requestedBufferSize);
        player = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfig, audioFormat, playBufferSize, AudioTrack.MODE_STREAM);
        // Sets playing back to true once the reset finishes.
        resetPlayback();
        new StringBuilder("iLBC Player Started MinBuf in Bytes = ").append(requestedBufferSize).append(" Ours:").append(playBufferSize);
    }

    private static final int PLAYBUF_SIZE_IN_FRAMES = 3; //  playBufferIn Frames
    private int writeOffset;
    private int readOffset;

    private synchronized void resetPlayback() {
        // With no player, nothing is reset and playing keeps its value.
        if (player == null)
            return;
        if (playing) {

            playing = false;

            try {
                player.pause();
                player.flush();
                player.stop();
            } catch (Exception e2) {
                new StringBuilder("Exception while stopping ").append(e2.getMessage());
            }
        }
        try {
            // Sleeps 750 ms on the caller's thread on every reset, while this method holds the
            // engine's lock.
            Thread.sleep(750);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // For example, a 640-byte recorder minimum is 2 frames.
        int recordBufferFrames = minRecordBufferSize / pcmFrameSizeBytes;
        jitterWriteIndex = NW_JITTER_BUF_MIN_IN_FRAMES;
        PlatformUtils.isLegacySamsungModel();
        renderDelay = 20;
        new StringBuilder("Expected buffers/delay Play:").append(PLAYBUF_SIZE_IN_FRAMES).append(" Rec:").append(recordBufferFrames).append(" WriteIndx:").append(jitterWriteIndex).append(" rDelay:").append(renderDelay);

        resetJitterBuffers();
        writeIndex = 0;
        framesPlayed = 0;
        // Set last: because playing is volatile, a thread that sees it true also sees the reset
        // indices and slots.
        playing = true;
    }

    private int jitterWriteIndex;

    private boolean echoCancelOutgoing() {
        // Returns true only when the canceller reports 1; any other result, including an error
        // code, counts as not cancelled.
        int cancelled = echoCanceller.echoCancelOutgoingAudio(echoOutBuffer, echoInBuffer, (short) 120, 0);
        if (cancelled == 1)
            return true;
        else
            return false;
    }

    private void feedIncomingAudio(short[] audio) {
        echoCanceller.setIncomingAudio(audio);

    }

    private void writeToPlayer(short[] audio) {

        int written;
        framesPlayed++;
        // The frame is counted as played before the write, even if the write fails.
        written = nativeAudio.write(audio, audio.length);

        // Only frames the native side accepted are handed to the echo canceller as incoming audio.
        if (written > 0) {
            feedIncomingAudio(audio);
        }
    }

    @Override
    public void writeToBuffer(byte[] rawRtpBytes, int sequenceNum) {
        // Always passes the fixed 38-byte iLBC length, whatever the array's size, together with
        // the packet's sequence number.
        int written = nativeAudio.writeIlbcFrameWithSeq(rawRtpBytes, (short) ilbcFrameSizeBytes, sequenceNum);
        if (written == -1) {
        }
    }

    @Override
    public void playBuffer(byte[] rawOpusBytes, int length, int sequenceNum) {
        // The caller's length is cast to short, so it must be at most 32767. A result of -1 goes
        // into the error text below.
        int written = nativeAudio.writeOpusFrameWithSeq(rawOpusBytes, (short) length, sequenceNum);
        if (written == -1) {
            new StringBuilder("Error playing opus frame seq:").append(sequenceNum).append(" Len:").append(length);
        }
    }

    /**
     * Fast approximate square root based on the bit layout of doubles
     */
    public double sqrt(double d) {
        // Shifts the 64-bit pattern right by 32, adds a fixed bias and shifts left by 31, which
        // roughly halves the exponent. For 10000 the result is about 101.2 instead of 100.
        return Double.longBitsToDouble((Double.doubleToLongBits(d) >> 32) + 1072632448L << 31);
    }

    private void trackOutgoingPower(short[] frame) {
        // The index moves before the write, so the first value lands in slot 1; after slot 9 it
        // wraps to 0, keeping the last ten frame powers.
        energyIndex++;
        if (energyIndex >= 10) {
            energyIndex = 0;
        }
        energyHistory[energyIndex] = computeFramePower(frame);
    }

    private void trackIncomingPower(short[] frame) {
        // Same ten-entry ring as the outgoing history, with a separate index.
        incomingPowerIndex++;
        if (incomingPowerIndex >= 10) {
            incomingPowerIndex = 0;
        }
        incomingPowerHistory[incomingPowerIndex] = computeFramePower(frame);
    }

    /**
     * Volatile because other threads read it while stopPlayer and resetPlayback change it.
     */
    private volatile boolean playing;
    private volatile int writeIndex;
    private int playDelay;
    private short renderDelay;
    private IlbcCodec ilbcCodec;
    private int framesRecorded;
    private int framesPlayed;
    private long startTime;
    private int lastSeq;
    private int energyIndex;
    private int incomingPowerIndex;
    private int[] energyHistory = new int[10];
    private int[] incomingPowerHistory = new int[10];
    /**
     * Slot count for packetSlots.
     */
    private static final int REF_ECHO_SIZE = 500;

    private NativeAudio nativeAudio;

    private short[] silenceFrame = new short[pcmFrameSizeShorts];
    private AudioRecord recorder; //The audio recorder
    private AudioTrack player; //audio track

    private int playBufferSize; //buffer sizes prefered by algorithms
    private int recordBufferSize;
    private int minRecordBufferSize;
    private short[] scratchBuffer;
    private int jitterCounter;
    private EchoCancel echoCanceller;

    /**
     * Used only for the platform AudioRecord and AudioTrack setup; the native side is opened at
     * its own rate in openNative().
     */
    private int frequency = 8000;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;//mono
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//16 bit

    private FrameFileConverter[] frameSlots = new FrameFileConverter[CIRCULAR_BUF_SIZE];
    private TalkrayAudio[] packetSlots = new TalkrayAudio[REF_ECHO_SIZE];

    private int minBufSize;

    /**
     * Each holds one 160-sample frame, the size echoCancelOutgoing passes to the canceller.
     */
    private short[] echoOutBuffer = new short[pcmFrameSizeShorts];
    private short[] echoInBuffer = new short[pcmFrameSizeShorts];

    private short[] echoRefBuffer;

    private byte[] byteScratch;

    private boolean echoCancelOn;

    private volatile boolean stopped = false;

}
