/*
 * Declares the JNI entry points of a native echo canceller and constants for their arguments. open
 * takes the version, noise suppression and gain control flags. Outgoing audio is filtered against
 * incoming audio, and setSpeakerMode switches the routing mode between loud speakerphone and
 * earpiece.
 */
package mobi.normerio.lib.audio;

/**
 * Used to expose a native echo cancel library.
 * This is the java side in JNI
 *
 */
public class EchoCancel {
    private static final String TAG = EchoCancel.class.getSimpleName() ;

    /**
     * Voice activity results: -1 error, 0 no voice, 1 voice.
     */
    public static final int VadError = -1; 
    public static final int VoiceAbsent = 0; 
    public static final int VoicePresent = 1; 
    
    public static final int AGC_OFF = 0;
    public static final int AGC_ON = 1;

    public static final int NS_OFF = 0;
    public static final int NS_ON = 1;

    public static final int EC_PC_VERSION = 1;
    public static final int EC_MOBILE_VERSION = 0;

	/**
	 * Routing modes for setMobileConfig, from quiet earpiece (0) to loud speakerphone (4).
	 */
	public static final short kAecmQuietEarpieceOrHeadset = 0;
    public static final short kAecmEarpiece = 1;
    public static final short kAecmLoudEarpiece = 2;
    public static final short kAecmSpeakerphone = 3;
    public static final short kAecmLoudSpeakerphone = 4;

	public static final short aecmCngOff = 0;
	public static final short aecmCngOn = 1;

	public native int open(
            int ec,         // EC_PC_VERSION or EC_MOBILE_VERSION
            int nsmode,     // NS_ON or NS_OFF
            int agcmode);   // AGC_ON or AGC_OFF
	
	public native void close();
	
	public native int echoCancelOutgoingAudio(short[] out16, short[] in,
										      short msDelay, int shouldEcho);

	public native int setMobileConfig(short mode, short delay);
	
	public native int setIncomingAudio(short[] in);


	private final static short[] nullFrame = new short[160]; 

	public void init(){
	}

    /**
     * True selects loud speakerphone (4), false selects earpiece (1).
     */
    public void setSpeakerMode(boolean active) {
        if (active) {
			setMobileConfig(kAecmLoudSpeakerphone, aecmCngOff);
        } else {
			setMobileConfig(kAecmEarpiece, aecmCngOff);
        }
    }
}
