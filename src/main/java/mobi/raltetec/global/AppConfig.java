/*
 * Shared constants: key names for discovery replies, upgrade prompt texts, ports, the server host
 * and discovery path, and keep-alive and timeout periods.
 */
package mobi.raltetec.global;

import mobi.normerio.lib.util.TimeConstants;

public final class AppConfig {
    public static final String DISCOVERY_HOST_KEY = "host";
    public static final String DISCOVERY_PORT_KEY = "port";
    public static final String DISCOVERY_SUCCESS_KEY = "success";
    public static final String DISCOVERY_REASON_KEY = "reason";

    public final static String MUST_UPGRADE_HOMESICK = "This version of Homesick is no longer supported. Please upgrade to the latest version.";
    public final static String UPGRADE_HOMESICK_ASAP = "Please upgrade Homesick ASAP";
    public final static String MUST_UPGRADE_TALKRAY = "This version of Talkray is no longer supported. Please upgrade to the latest version.";
    public final static String UPGRADE_TALKRAY_ASAP = "Please upgrade Talkray ASAP";
    public final static String MUST_UPGRADE_TIKL = "This version of Voxly is no longer supported. Please upgrade to the latest version.";
    public final static String UPGRADE_TIKL_ASAP = "Please upgrade Voxly ASAP";

    /**
     * Generic upgrade texts without an app name, alongside the per-app versions above.
     */
    public final static String MUST_UPGRADE = "This version is no longer supported. Please upgrade to the latest version.";
    public final static String UPGRADE_ASAP = "Please upgrade ASAP";

    public static final int DISCOVERY_SERVER_PORT = 8080;
    public static final int S2S_SERVER_PORT = 8801;
    public static final int REFRESHER_ACK_MSG_ID = -1;
    public final static String CLIENT_VERSION = "clientVersion";

    public static final String SERVER_HOST = "10.0.2.2";
    public static final String DISCOVERY_SERVER_URL = "/voxly/v1.0";
    /**
     * Periods are built from TimeConstants units, so they share whatever unit those constants use.
     */
    public static final int CLIENT_CONTROL_KEEP_ALIVE = 3 * TimeConstants._1_MINUTE; // 3 minutes.
    /**
     * Spans more than two keep-alive intervals: 8 minutes against 2 × 3 = 6.
     */
    public static final int CLIENT_CONTROL_TIMEOUT = 8 * TimeConstants._1_MINUTE; // 8 minutes.
    public static final int NOTIFY_ENGAGE_KEEP_ALIVE = TimeConstants._1_HOUR;
    /**
     * A bare number with no TimeConstants factor, unlike the periods above; its unit is not given
     * here.
     */
    public static final int SESSION_TIMEOUT = 10;

    /**
	 * Regex matching one or more whitespace characters.
	 */
	public static final String WHITE_SPACES = "\\s+";

}
