/*
 * Starts and releases sessions on background threads, so callers never wait for the server round
 * trip. Each connect method returns at once unless auto speaker mode is on and no request is
 * pending or session running. If so, it sets the shared pending flag and starts a worker thread.
 * The worker asks the server for a session. On SET_UP it starts the session with the returned ID,
 * address and port; on NO_RESPONSE it resets audio and stops the control connection, throttled in
 * time; on REJECTED it ends the call. Each worker clears the pending flag in its finally block, so
 * a new request can start after any outcome.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.media.AudioManager;

import com.talkray.arcvoice.client.ArcClient;

import mobi.normerio.lib.audio.AudioController;
import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.session.ServerSessionRequester;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.session.SessionResult;

/**
 * Can make asynchronous session requests.
 */
public final class SessionStarter {
	private static final String TAG = "TouchSession";

	/**
	 * Shared by every starter and worker. A connect method sets it before its thread starts, and
	 * that thread clears it when it ends; while it is set, further connect calls are refused.
	 */
	private static volatile boolean sessionPending_ = false;
	/**
	 * Time in milliseconds of the last control connection stop after NO_RESPONSE. Because it
	 * starts at 0, the first stop happens at once.
	 */
	private static long lastRedoTimestamp_ = 0;
	
	/**
	 * Start session.
	 * @param id ID to request the session to
	 */
    public void connectBySessionId(String id) {
    	// Requests are only made in auto speaker mode; otherwise the call does nothing.
    	if (!SessionManager.INSTANCE.isAutoSpeaker()) {
    		return;
    	}
    	// See class ConnectByIdThread
        if (!sessionPending_ && !SessionManager.INSTANCE.isSessionRunning()) {
        	// Set here, before the thread starts, so a later call sees the request as pending even
        	// before the worker runs.
        	sessionPending_ = true;
            Thread thread = new ConnectByIdThread(id);
            thread.start();
        }
    }

    /**
     * Start session with the given session ID
     * @param id Session ID
     */
    public void connectToSession(final String id) {
    	if (!SessionManager.INSTANCE.isAutoSpeaker()) {
    		return;
    	}
        if (!sessionPending_ && !SessionManager.INSTANCE.isSessionRunning()) {
        	sessionPending_ = true;
            // The ID-only constructor leaves useCredentials false and the user name and password
            // null.
            Thread thread = new ConnectThread(id);
            thread.start();
        }
    }
    
    /**
     * Start session with specified username and password
     */
    public void connectToSessionWithParams(final String id,
            final String user, final String password) {
    	if (!SessionManager.INSTANCE.isAutoSpeaker()) {
    		return;
    	}
        if (!sessionPending_ && !SessionManager.INSTANCE.isSessionRunning()) {
        	sessionPending_ = true;
            // This constructor marks the request as using the given user name and password.
            Thread t = new ConnectThread(id, user, password);
            t.start();
        }
    }
    
    /**
     * Runs on a new thread so the caller is not held up. It stops audio before ending or declining
     * the session, and leaves the pending flag untouched.
     */
    public void releaseSession() {
        Runnable releaser = new Runnable() {
            public void run() {
                AudioController.getInstance().stopAudio();
                SessionManager.INSTANCE.endActiveSessionOrDecline();
            }
        };

        new Thread(releaser).start();    	
    }
    

    /**
     * Background thread for starting (connecting to) a session and configuring it.
     */
    final class ConnectThread extends Thread {
        private String sessionId;
        /**
         * Stays false unless the three-argument constructor ran. It is passed to the requester
         * with userName and password.
         */
        private boolean useCredentials = false;
        private String userName;
        private String password;

        public ConnectThread(final String id) {
            sessionId = id;
        }

        public ConnectThread(final String id,
                final String user, final String password) {
            sessionId = id;
            useCredentials = true;
            userName = user;
            this.password = password;
        }

        public void run() {
            try {
                final ServerSessionRequester requester = new ServerSessionRequester();
                
                // A null ID returns early; the finally block still clears the pending flag.
                if (sessionId == null) {
                    return;
                }

                int result = requester.requestSessionWithCredentials(sessionId,
                        useCredentials, userName, password);

                switch (result) {
                case SessionResult.SET_UP:
                    // Session set up: start it
                    AudioManager audioManager = (AudioManager) ArcClient.INSTANCE.context.getSystemService(Context.AUDIO_SERVICE);
                    SessionManager.INSTANCE.setAudioManager(audioManager);
                    // The final argument is true here and false in the by-ID worker; the other
                    // values come from the requester.
                    SessionManager.INSTANCE.startSession(requester.getSessionId(),
                    		requester.getServerAddress(), requester.getServerPort(),
                    		false, true);
                    break;

                case SessionResult.NO_RESPONSE:
                    // No response: reset audio and redo the connection, at most
                    // once every 2 seconds.

                    AudioController.getInstance().resetAudio();
                    long now = System.currentTimeMillis();
                    // Whole seconds since the last stop, rounded down. For example, 2999 ms gives
                    // 2 and skips the stop, while 3000 ms gives 3 and stops the connection, so
                    // stops are at least 3 seconds apart.
                    long timeBetween = (now - lastRedoTimestamp_) / 1000;
                    if (timeBetween > 2) {
                    	lastRedoTimestamp_ = now;
                    	ControlConnection.getInstance().stop();
                    }
                    
                    break;

                // Falls through into default, which only breaks.
                case SessionResult.REJECTED:
                    // Rejected: end the call.
                	ArcClient.INSTANCE.stopCall();

                    // No break;
                default:
                    // Other results are ignored.
                    break;
                }
            } finally {
            	// Runs on every exit path, including the null-ID return and any exception.
            	sessionPending_ = false;
            }

        }
    }

    /**
     * Background thread for starting (connecting to) a session and configuring it.
     */
    final class ConnectByIdThread extends Thread {
        private String sessionId;

        public ConnectByIdThread(final String id) {
            sessionId = id;
        }

        public void run() {
            try {
                
                final ServerSessionRequester requester =
                        new ServerSessionRequester();
                
                if (sessionId == null) {
                    return;
                }

                // Request the session.
                int result = requester.requestSessionTo(sessionId);

                
                switch (result) {
                case SessionResult.SET_UP:
                    // Session set up: start it
                    AudioManager audioManager = (AudioManager) ArcClient.INSTANCE.context.getSystemService(Context.AUDIO_SERVICE);
                    SessionManager.INSTANCE.setAudioManager(audioManager);
                    SessionManager.INSTANCE.startSession(requester.getSessionId(),
                    		requester.getServerAddress(), requester.getServerPort(),
                    		false, false);
                    break;

                case SessionResult.NO_RESPONSE:
                    // No response: reset audio, end the call and redo the
                    // connection, at most once every 2 seconds.

                    AudioController.getInstance().resetAudio();
                    // Unlike the credentials worker, this path also ends the call before the
                    // throttled connection stop.
                    ArcClient.INSTANCE.stopCall();
                    long now = System.currentTimeMillis();
                    long timeBetween = (now - lastRedoTimestamp_) / 1000;
                    if (timeBetween > 2) {
                    	lastRedoTimestamp_ = now;
                    	ControlConnection.getInstance().stop();
                    }
                    
                    break;

                case SessionResult.REJECTED:
                    // Rejected: end the call.
                	ArcClient.INSTANCE.stopCall();

                    // No break;
                default:
                    // Other results are ignored.
                    break;
                }
            } finally {
            	sessionPending_ = false;
            }

        }
    }

}
