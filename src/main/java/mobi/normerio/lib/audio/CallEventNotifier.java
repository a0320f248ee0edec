package mobi.normerio.lib.audio;

import mobi.normerio.lib.session.SessionManager;

/**
 * Keeps the state of the current call from the session task's events.
 */
public final class CallEventNotifier {
    public enum CallState { IDLE, CONNECT_FAILED, STARTED, ENDED }

    private static final CallEventNotifier instance = new CallEventNotifier();

    private volatile CallState state = CallState.IDLE;
    private volatile int participants = 0;

    public static CallEventNotifier getInstance() {
        return instance;
    }

    public CallState getState() {
        return state;
    }

    /**
     * The others who joined the call and have not left.
     */
    public int getParticipants() {
        return participants;
    }

    /**
     * The session's socket could not be opened, so its task has returned: the session is ended.
     */
    public void onConnectFailed() {
        state = CallState.CONNECT_FAILED;
        endSession();
    }

    public void onCallStarted() {
        state = CallState.STARTED;
    }

    public void onCallEnded() {
        state = CallState.ENDED;
        participants = 0;
    }

    public synchronized void onParticipantJoined() {
        participants++;
    }

    /**
     * When the last other participant has left, the call is over and the session is ended.
     */
    public synchronized void onParticipantLeft() {
        if (--participants <= 0) {
            endSession();
        }
    }

    /**
     * On another thread, since ending waits for the session task that calls these.
     */
    private static void endSession() {
        new Thread(SessionManager.INSTANCE::endActiveSession).start();
    }
}
