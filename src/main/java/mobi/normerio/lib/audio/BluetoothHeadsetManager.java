/*
 * Static helpers that start and stop Bluetooth SCO audio on a given audio manager; a null manager
 * is ignored.
 */
package mobi.normerio.lib.audio;

import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;

/**
 * Manages connecting to BLUETOOTH audio devices. 
 */
public final class BluetoothHeadsetManager{
    private static final String TAG = "BluetoothHeadsetManager";
    /**
     * Resolved once at class load. It is null on devices without Bluetooth, which makes
     * hasBluetooth false.
     */
    public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public static final boolean hasBluetooth = adapter != null;

    private static boolean hasConnectedDevice = false;
    private static AudioManager audioManager_ = null;
    private static final BluetoothHeadsetManager instance = new BluetoothHeadsetManager();
    
    public static void startSco(AudioManager audioManager) {
    	if (audioManager == null) {
    		return;
    	}
    	// Exceptions from starting SCO are swallowed, while stopSco lets them propagate.
    	try {
			audioManager.startBluetoothSco();
    	} catch (Exception e) {
    		// Failures to start SCO are ignored.
    	}
    }
    
    public static void stopSco(AudioManager audioManager) {
    	if (audioManager == null) {
    		return;
    	}
    	audioManager.stopBluetoothSco();
    }
}
