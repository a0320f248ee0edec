package mobi.normerio.app.ptt.client;

import mobi.normerio.lib.wire.control.SessionRequest;

/**
 * Interface for the PTT client mode control.
 */
public interface PttControl {
	public void stop();

    public boolean isRunning();

	/**
	 * The waiter passed here is the one that collects the reply.
	 */
	public void sendRequest(SessionRequest msg, SessionWaiter waiter);
}
