/*
 * Answers whether the device's call state is anything but idle. It uses a TelephonyManager fetched
 * once at construction from ArcClient's shared context, so that context must be set before
 * construction.
 */
package mobi.normerio.lib.session;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talkray.arcvoice.client.ArcClient;

/**
 * Reports whether the phone is currently in a call.
 */
public final class PhoneHookState {
  public static final String TAG = "PhoneHookState";
 
  private TelephonyManager telephonyManager;

  public PhoneHookState() {
    this.telephonyManager =
        (TelephonyManager) ArcClient.INSTANCE.context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public boolean isInCall() {
    return this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
  }
}
