/*
 * The static getPrefix hides the base one, so this bucket name is only returned when called
 * through this class.
 */
package mobi.raltetec.profile;

public final class HomesickProfile extends BaseProfile {

	private static final String PROFILE_BUCKET = "homesickprofile";

	public static String getPrefix() {
		return PROFILE_BUCKET;
	}
}
