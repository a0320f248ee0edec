/*
 * Declares the JNI interface to native audio. open sets the echo cancellation version, noise
 * suppression, gain control and codec choice. read and write move PCM samples, and the frame
 * methods move encoded iLBC or Opus frames, the write side with a sequence number. Further calls
 * tune bitrate, latency offset and routing, and report echo metrics.
 */
package mobi.normerio.lib.audio;

/**
 * Used to expose a native audio capability.
 * This is the java side in JNI
 * 
 *
 */
public class NativeAudio {
    private static final String TAG = "NativeAudio" ;

    public static final int VadError = -1; 
    public static final int VoiceAbsent = 0; 
    public static final int VoicePresent = 1; 
    
    public static final int AGC_OFF = 0;
    public static final int AGC_ON = 1;

    public static final int NS_OFF = 0;
    public static final int NS_ON = 1;

    public static final int EC_PC_VERSION = 1;
    public static final int EC_MOBILE_VERSION = 0;

	public static final short kAecmQuietEarpieceOrHeadset = 0;
    public static final short kAecmEarpiece = 1;
    public static final short kAecmLoudEarpiece = 2;
    public static final short kAecmSpeakerphone = 3;
    public static final short kAecmLoudSpeakerphone = 4;

	public static final short aecmCngOff = 0;
	public static final short aecmCngOn = 1;

    /**
     * Values for the useOpus argument of open, matching AudioPipeline's USE_ILBC and USE_OPUS.
     */
    public static final short ILBC_FRAME = 0;
    public static final short OPUS_FRAME = 1;

	public native int open(
            int ec,         // EC_PC_VERSION or EC_MOBILE_VERSION
            int nsmode,     // NS_ON or NS_OFF
            int agcmode,    // AGC_ON or AGC_OFF
            int useOpus);   // OPUS_FRAME
	public native int close(int echoPadding);

	public native int setMobileConfig(short mode, short delay, int getPlayed);
    
	public native int read(short out[], int numFrames);
	
	public native int readIlbcFrame(byte[] out);
	public native int readOpusFrame(byte[] out);

	public native int write(short in[], int numFrames);
	
	public native int writeIlbcFrameWithSeq(byte[] in, short seq, int auxData);
	public native int writeOpusFrameWithSeq(byte[] in, short seq, int auxData);

	public native int getEchoMetric(int ms);

	public native int getEchoStatus(int ms);

	public native int setOpusBitrate(int millibytesPerSec);
	
	public native int setLatencyOffset(short latencyMs);	
	private final static short[] nullFrame = new short[160]; 

    static {
        // Loaded when the class initializes. There is no catch here, unlike in IlbcCodec, so a
        // missing library makes loadLibrary throw UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("talkraytwo");
    }

    /**
     * Same mode choice as EchoCancel, with 0 passed for getPlayed.
     */
    public void setSpeakerMode(boolean active) {
        if (active) {
			setMobileConfig(kAecmLoudSpeakerphone, aecmCngOff, 0);
        } else {
			setMobileConfig(kAecmEarpiece, aecmCngOff, 0);
        }
    }
}
