/*
 * Holds audio focus for sessions through a single enum constant that is also the focus listener.
 * requestFocus records the audio manager and stream type, asks for focus, and registers the media
 * button receiver when focus is granted. After any loss of focus while a session runs or is
 * outgoing, onAudioFocusChange asks again with the recorded values. releaseFocus abandons focus,
 * unregisters the receiver and clears the manager, which turns later focus callbacks into no-ops.
 */
package mobi.normerio.lib.audio;

import android.media.AudioManager;

import mobi.normerio.lib.session.SessionManager;

/**
 * Singleton that holds the audio focus.
 */
public enum AudioFocuser implements AudioManager.OnAudioFocusChangeListener {

    INSTANCE;

    private AudioManager audioManager_ = null;

	private int streamType = 0;
	
    // For logging
    private static final String TAG = "AudioFocuser";

	/**
	 * Returns the constant with the given name.
	 * @param name
	 * @return
	 */
    public static AudioFocuser fromName(String name) {
        // Enum.valueOf throws IllegalArgumentException for any name other than INSTANCE.
        return Enum.valueOf(AudioFocuser.class, name);
    }

    public static AudioFocuser[] getValues() {
        return INSTANCE.values().clone();
    }

    
	/**
	 * Requests the focus again when it is lost while a session is running or outgoing.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Null before any request and after releaseFocus, so stray callbacks do nothing.
		if (audioManager_ == null) {
			return;
		}
		
		if (!SessionManager.INSTANCE.isSessionRunning() &&
			!SessionManager.INSTANCE.isOutgoing()) {
			return;
		}
			
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
				break;
		case AudioManager.AUDIOFOCUS_LOSS:
				requestFocus(audioManager_, streamType);
				break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				requestFocus(audioManager_, streamType);
				break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				requestFocus(audioManager_, streamType);
				break;
		}
	}
	
	private static void setManagerAndStreamType(AudioManager audioManager, int streamType) {
		INSTANCE.audioManager_ = audioManager;
		INSTANCE.streamType = streamType;
	}
	
    public static void requestFocus(AudioManager audioManager, int streamType) {
    	if (audioManager == null) {
    		return;
    	}
    	// Stored before the request, so a later focus loss re-requests with the same manager and
    	// stream type.
    	setManagerAndStreamType(audioManager, streamType);
		// The duration hint is always AUDIOFOCUS_GAIN.
		int result = audioManager.requestAudioFocus(INSTANCE, 
    		streamType, AudioManager.AUDIOFOCUS_GAIN);
		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
			HeadsetControlReceiver.registerMediaButton(audioManager);	
		}
	}
	
	public static void releaseFocus() {
		if (INSTANCE.audioManager_ != null) {
			INSTANCE.audioManager_.abandonAudioFocus(INSTANCE);	
			HeadsetControlReceiver.unregisterMediaButton(INSTANCE.audioManager_);
			INSTANCE.audioManager_ = null;
		}
	}
}
