/*
 * Integer outcome codes returned by ServerSessionRequester's request methods.
 */
package mobi.normerio.lib.session;

public final class SessionResult {
	public static final int SET_UP = 1;
	public static final int REJECTED = 2;
	public static final int NO_RESPONSE = 3;
}
