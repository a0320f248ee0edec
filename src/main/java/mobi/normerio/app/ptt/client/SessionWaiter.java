/*
 * Blocks the calling thread until a session response arrives or about ten seconds pass. Each
 * requestAndWait sends its message through the control connection, handing over this waiter. It
 * then polls the volatile response field, which onResponse sets from whichever thread delivers the
 * reply.
 */
package mobi.normerio.app.ptt.client;

import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.wire.control.SessionReqMsg;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.raltetec.wire.control.ControlMessages;

/**
 * Synchronously requests a session and polls until the response arrives or the
 * timeout runs out.
 */
public class SessionWaiter {
	protected static final String TAG = SessionWaiter.class.getName();
	
    static final int TIMEOUT_MS = 10000;
    static final int POLL_INTERVAL_MS = 250;
    /**
     * 10000 / 250 = 40 checks, so the wait lasts about 10 seconds.
     */
    static final int MAX_POLL = TIMEOUT_MS / POLL_INTERVAL_MS;
    
    /**
     * Once set, nothing here resets it to null.
     */
    private volatile ControlMessages.SessionResponse response = null;

    
    public ControlMessages.SessionResponse requestAndWait(SessionRequest msg) {
        ControlConnection.getInstance().sendCallRequest(msg,
                this);
    	
        int pollCount = 0;
        try {
	        while (pollCount < MAX_POLL) {
	        	if (response != null) {
	        		return response;
	        	}
	            Thread.sleep(POLL_INTERVAL_MS);
	            pollCount += 1;
	        }
        } catch (InterruptedException e) {
        	// An interrupt during a sleep ends the wait with null.
        	return null;
        }
        // A last check after the 40th sleep; null here means the time ran out.
        return response;
    }
    
    public ControlMessages.SessionResponse requestAndWait(SessionReqMsg msg) {
        ControlConnection.getInstance().sendCallMessage(msg,
                this);
    	
        int pollCount = 0;
        try {
	        while (pollCount < MAX_POLL) {
	        	if (response != null) {
	        		return response;
	        	}
	            Thread.sleep(POLL_INTERVAL_MS);
	            pollCount += 1;
	        }
        } catch (InterruptedException e) {
        	return null;
        }
        return response;
    }

    public void onResponse(ControlMessages.SessionResponse msg) {
        response = msg;
    }
}
