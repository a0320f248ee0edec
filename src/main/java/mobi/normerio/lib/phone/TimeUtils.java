package mobi.normerio.lib.phone;

import android.os.SystemClock;

import mobi.normerio.lib.session.ConnectivityReceiver;

/** Utility class for sleeping / polling */
public final class TimeUtils {
    private static final String TAG = "TimeUtils";
    /**
     * Iteratively sleeps for the specified number of milliseconds.
     *
     * @param duration the time to sleep for, in milliseconds
     */

    public static void sleepMillis(int duration){
    	long startTime = SystemClock.elapsedRealtime();
    	while(true){
	        long sleepTime = SystemClock.elapsedRealtime() - startTime;
	        if(sleepTime >= duration){
	        	break;
	        } 
	        try{
	            Thread.sleep(500);
	        }
	        catch(InterruptedException e){
	        	// Interruptions are ignored; keep sleeping for the full duration
	        }
    	}
    }
    
    /**
     * Sleep for the specified number of milliseconds (like above) BUT BREAK
     * on any network transition.
     * 
     * @param timeMillis
     *            time to sleep in milliseconds
     * @return true if we slept for the entire duration, false
     *         if we ended early due to a network transition or interruption.
     */
    public static boolean sleepUnlessNetworkEvent(int timeMillis) {
        boolean completeSleep = true;
        final long startTime = SystemClock.elapsedRealtime();
        final int networkEvents = ConnectivityReceiver.networkEvents;
        while (true) {
            long sleepTime = SystemClock.elapsedRealtime() - startTime;
            // Stop polling if we've waited long enough
            if (sleepTime >= timeMillis) {
               break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                completeSleep = false;
                break;
            }

            //Be sure to re-check shared network state
            if (ConnectivityReceiver.networkEvents > networkEvents) {
                completeSleep = false;
                break;
            }
        }
        return completeSleep;
    }
}
