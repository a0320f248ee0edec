/*
 * Receives media button broadcasts for the app. AudioFocuser registers this receiver's component
 * with the audio manager once focus is granted, and unregisters it on release. The PTT control set
 * through setHeadsetControl is kept in a static field that each broadcast checks.
 */
package mobi.normerio.lib.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.talkray.arcvoice.client.ArcClient;

import mobi.normerio.app.ptt.client.PttControl;

/**
 * Listens for Headset button events.
 */
public class HeadsetControlReceiver extends BroadcastReceiver {
    private static final String TAG = "HeadsetControlReceiver";

    private static final HeadsetControlReceiver instance = new HeadsetControlReceiver();
    
    public static HeadsetControlReceiver getInstance() {
        return instance;
    }

    private static PttControl headsetControlInterface = null;
    /**
     * Built during class initialization from the client's context, so that context must be set
     * before this class is first used.
     */
    public static ComponentName mediaButtonReceiver = new ComponentName(ArcClient.INSTANCE.context.getPackageName(), HeadsetControlReceiver.class.getName());
    
	public static void setHeadsetControl(PttControl headsetControl) {
		headsetControlInterface = headsetControl;	
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	KeyEvent keyEvent = 
    	   intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    	// Only acts when a control has been set.
    	if (headsetControlInterface != null) {
        	new StringBuilder("button pressed").append(keyEvent.getKeyCode());
    	}
    }

    public static void registerMediaButton(AudioManager audioManager) {
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    	
    }
    public static void unregisterMediaButton(AudioManager audioManager) {
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
    }
}
