/*
 * Reacts to connectivity broadcasts by asking the persistent connection pool to check for an
 * active worker and notify the control connection. Repeat broadcasts are filtered out: a connected
 * network counts as a new event only when its type differs from the last recorded one or when at
 * least 5000 ms have passed since the last counted event. Static fields carry this state across
 * receiver instances, and a disconnected active network clears the recorded type.
 */
package mobi.normerio.lib.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mobi.normerio.lib.serverproxy.PersistentConnectionThreadPool;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Marks that no connected type is recorded, as at startup or after a disconnect.
     */
    private static final int UNDEFINED = -1;
    private static final String TAG = "Connectivity Receiver";
    private static int lastConnectedIntType = UNDEFINED;
    /**
     * Counts only the broadcasts that passed the type-or-time filter and triggered a connection
     * check.
     */
    public static volatile int networkEvents = 0;
    /**
     * Starts at 0, so the first connected broadcast passes the 5000 ms test.
     */
    private static long connectTime = 0;
    
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            new StringBuilder("Connectivty Changed Action:= ").append(intent.getAction());
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    boolean connected = networkInfo.isConnected();
                    if (connected) {
                        new StringBuilder("Network Change ").append(networkInfo.getSubtypeName())
                                .append(" is Active and connected = ").append(connected);
  
                        // only increment network events if this interface is different from
                        // the last one with which we registered or if 5 seconds have elapsed
                        // since the last event        
                        long unixTime = System.currentTimeMillis();
                        long diff = unixTime - connectTime;
                        // Example: type 1 counted at t=10000, then type 1 again at t=13000 gives
                        // diff 3000 and is skipped; at t=15000 diff is 5000 and it counts again. A
                        // different type counts at once.
                        if (lastConnectedIntType != networkInfo.getType() || diff >= 5000) {
                            connectTime = System.currentTimeMillis();
                            networkEvents++;
                            lastConnectedIntType = networkInfo.getType();
                            // Runs on the receiver's thread; checkConnection may submit a new
                            // connection task and then notifies the control connection.
                            PersistentConnectionThreadPool.INSTANCE.checkConnection();
                        }
                    } else {
                        // Clearing the type means a reconnect on the same type is no longer held
                        // back by the type check, only by the time check.
                        lastConnectedIntType = UNDEFINED;
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder("Excpetion while parsing Conenctivy Manager").append(e.getMessage());
        }
    }
}
