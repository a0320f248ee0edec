package mobi.normerio.lib.util;

import java.util.Base64;

// Base64 with the flag of android.util.Base64 that callers pass (NO_WRAP: one line, no newline).
public final class Base64Codec {
	public static final int NO_WRAP = 2;

	private Base64Codec() {
	}

	public static String encodeToString(byte[] input, int flags) {
		return Base64.getEncoder().encodeToString(input);
	}

	// A damaged string throws IllegalArgumentException.
	public static byte[] decode(String str, int flags) {
		return Base64.getDecoder().decode(str);
	}
}
