/*
 * Builds profile storage keys from the MD5 hex of the user's number text, a hyphen, and then
 * either an attribute name or a numeric index. getPrefix gives the bucket name for these keys.
 */
package mobi.raltetec.profile;

import mobi.normerio.lib.hash.PacketBuilder;
import mobi.normerio.lib.phone.GlobalizedNumber;

public class BaseProfile {

	private static final String PROFILE_BUCKET = "talkrayprofile";

	public static String getPrefix() {
		return PROFILE_BUCKET;
	}

	public enum Attribute {
		Avatar,
		Time,
		Status;

		/**
		 * Enum.valueOf needs the exact constant name and throws otherwise.
		 */
		public static Attribute fromName(String name) {
			return Enum.valueOf(Attribute.class, name);
		}

		public static Attribute[] copyValues() {
			return values().clone();
		}
	}

	public static String attributeKey(GlobalizedNumber user, Attribute attribute) {
		return PacketBuilder.md5Hex(user.toString()) + "-" + attribute.name();
	}

	public static String indexedKey(GlobalizedNumber user, int index) {
		return PacketBuilder.md5Hex(user.toString()) + "-" + String.valueOf(index);
	}
}
