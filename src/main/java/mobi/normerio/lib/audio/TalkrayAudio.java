package mobi.normerio.lib.audio;

import android.os.Build;

import mobi.normerio.lib.phone.PlatformUtils;

/**
 * Starting point factory method for different Android audio recording payload encoders.
 * 
 *
 */
public final class TalkrayAudio {
    private static final String TAG = TalkrayAudio.class.getSimpleName();

    private short[] buffer;
    private AudioEngine codec;

    public TalkrayAudio() {
	}
    
	/**
	 * Creates the audio pipeline; Amazon devices always get the legacy one.
	 */
	public static AudioPipeline createCodec() {
		boolean useAudioEngine = PlatformUtils.isAtLeastSdk14();
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer != null) {
			// Any manufacturer name containing amazon, in any case, gets LegacyAudioPipeline.
			if (manufacturer.toLowerCase().contains("amazon")) {
				useAudioEngine = false;
			}
		}
		
		if (useAudioEngine) {
			return new AudioEngine();
		} else {
			return new LegacyAudioPipeline();
		}
	}
    
    /**
     * @return the result of PlatformUtils.isTablet()
     */
    public static  boolean isTablet() {
    	return PlatformUtils.isTablet();
    }

	/**
	 * Get approved sample rate 
	 * @return
	 */
	public static int getSampleRate() {
		PlatformUtils.getSdkVersion();
		// For example, a table value of 16000 becomes 8000.
		int fs = SampleRateTable.lookupSampleRate();
		// Only 48000 and 44100 are kept; anything else falls back to 8000
		int rate = fs == 48000 || fs == 44100 ? fs : 8000;
		
		// Model overrides replace the table result. The Note 2 and XT907 check runs last, so it
		// wins.
		if (PlatformUtils.isGalaxyS3Model()) {
			rate = 44100;
		}
		
		if (PlatformUtils.isGalaxyNote2Model() || 
			PlatformUtils.isDroidXt907Model()) {
			rate = 48000;
		}
        return rate;
    }   

    TalkrayAudio(AudioEngine engine) {
    }
}
