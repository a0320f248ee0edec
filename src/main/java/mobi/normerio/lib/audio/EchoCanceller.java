package mobi.normerio.lib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;

/**
 * Wraps the platform acoustic echo canceler for a recording session.
 */
@TargetApi(16) public final class EchoCanceller {
	
	static AcousticEchoCanceler myEc;
	
	private final static String TAG = "NativeEchoCancel";
	
	/**
	 * Returns whether the platform acoustic echo canceler is available.
	 */
	public static boolean isEchoCancelerAvailable() {
		
		return AcousticEchoCanceler.isAvailable();
		
	}
	
	/**
	 * Creates and enables an echo canceler for the recorder's audio session.
	 * Returns whether it ended up enabled.
	 */
	public static boolean enableEchoCanceller(final AudioRecord ar) { 
		
		boolean isReady = false;

		// Releases any earlier instance first, so only one canceler is held at a time.
		if (myEc != null) {
			// just in case.
			myEc.release();
		}

		// create gives null when no canceler can be made for this session.
		myEc = AcousticEchoCanceler.create(ar.getAudioSessionId());
		
		if (null != myEc) {
			myEc.setEnabled(true);
			// Reads the state back, because the effect may refuse to enable.
			isReady = myEc.getEnabled();
		} 
		return isReady;	
	}	
	
	/** 
	 * Releases the echo canceler, if one was created.
	 */
	
	public static void releaseEchoCanceller() {
		
		if (myEc != null) {
			
			myEc.release();
		}
		return;		
	}

}
