/*
 * Key names for push messages and integer notification codes 1 to 6. NotificationType has only a
 * private constructor, and copyValues builds a new array of every code in ascending order on each
 * call, so callers may modify it.
 */
package mobi.raltetec.global;

public final class PushConstants {
    public final static String PUSH_TYPE = "PushType";
    public final static String SOURCE = "Source";
    public final static String DESTINATIONS = "Destinations";
    public final static String MSG = "Msg";

    public static final class NotificationType {
		private NotificationType(final String s, final int n) {
            // Disabling constructor
        }

		public static final int SYSTEM = 1;
		public static final int JOIN_SESSION = 2;
		public static final int CANCEL_CALL = 3;
		public static final int MISSED_CALL = 4;
		public static final int MISSED_CHAT = 5;
		public static final int FRIEND_JOINED = 6;

		public static int[] copyValues() {
			return new int[] { SYSTEM, JOIN_SESSION, CANCEL_CALL, MISSED_CALL, MISSED_CHAT, FRIEND_JOINED };
		}
	}
}
