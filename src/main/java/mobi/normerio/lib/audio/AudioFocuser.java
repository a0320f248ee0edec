package mobi.normerio.lib.audio;

import android.media.AudioManager;

import mobi.normerio.lib.session.SessionManager;

/**
 * Singleton that holds the audio focus.
 */
public enum AudioFocuser implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Single instance, which is passed as the focus listener to AudioManager.
     */
    INSTANCE;

    private AudioManager audioManager_ = null;

	private int focusGain = 0;
	
    // For logging
    private static final String TAG = "AudioFocuser";

	/**
	 * Returns the constant with the given name.
	 * @param type
	 * @return
	 */
    public static AudioFocuser fromName(String type) {
        return Enum.valueOf(AudioFocuser.class, type);
    }

    public static AudioFocuser[] getValues() {
        return INSTANCE.values().clone();
    }

    
	/**
	 * Requests the focus again when it is lost while a session is running or outgoing.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Before any requestFocus, or after releaseFocus, focus changes are ignored.
		if (audioManager_ == null) {
			return;
		}
		
		// Focus is reclaimed only while a session is running or outgoing.
		if (!SessionManager.INSTANCE.isSessionRunning() &&
			!SessionManager.INSTANCE.isOutgoing()) {
			return;
		}
			
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
				break;
		// Any kind of loss triggers an immediate re-request with the stored manager and value.
		case AudioManager.AUDIOFOCUS_LOSS:
				requestFocus(audioManager_, focusGain);
				break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				requestFocus(audioManager_, focusGain);
				break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				requestFocus(audioManager_, focusGain);
				break;
		}
	}
	
	private static void setManagerAndGain(AudioManager audioManager, int focusGain) {
		INSTANCE.audioManager_ = audioManager;
		INSTANCE.focusGain = focusGain;
	}
	
    public static void requestFocus(AudioManager audioManager, int focusGain) {
    	if (audioManager == null) {
    		return;
    	}
    	// Stored before the request, so focus changes delivered afterwards can re-request with the
    	// same values.
    	setManagerAndGain(audioManager, focusGain);
		// focusGain is passed as the stream type. The duration hint is always AUDIOFOCUS_GAIN.
		int result = audioManager.requestAudioFocus(INSTANCE, 
    		focusGain, AudioManager.AUDIOFOCUS_GAIN);
		// The media button is registered only when focus is granted.
		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
			HeadsetControlReceiver.registerMediaButton(audioManager);	
		}
	}
	
	/**
	 * No-op when nothing is held. Clearing the manager stops onAudioFocusChange from
	 * re-requesting.
	 */
	public static void releaseFocus() {
		if (INSTANCE.audioManager_ != null) {
			INSTANCE.audioManager_.abandonAudioFocus(INSTANCE);	
			HeadsetControlReceiver.unregisterMediaButton(INSTANCE.audioManager_);
			INSTANCE.audioManager_ = null;
		}
	}
}
