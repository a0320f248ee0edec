package mobi.normerio.lib.util;

/**
 * Defines time constants, generally should be referenced instead of the actual
 * literals, for clarity.
 */
public final class TimeConstants {

    public static final int _1_MINUTE = (1000 * 60);

    public static final int _10_MINUTES = (_1_MINUTE * 10);

    public static final int _30_MINUTES = (_1_MINUTE * 30);

    public static final int _1_HOUR = 60 * _1_MINUTE;

    public static final int _4_HOURS = 4 * _1_HOUR;

    public static final int _1_DAY = 24 * _1_HOUR;

    public static final int _1_DAY_SECONDS = _1_DAY / 1000;

    public static final int _1_HOUR_SECONDS = _1_HOUR / 1000;

    /**
     * 604,800,000 ms, which still fits in an int.
     */
    public static final int _1_WEEK = 7 * _1_DAY;

    public static final int _1_WEEK_SECONDS = _1_WEEK / 1000;

    /**
     * Held as a long because the value exceeds Integer.MAX_VALUE.
     */
    public static final long _10_YEARS = (_1_DAY * 365L * 10L);

    /**
     * 315,360,000 seconds, which fits in an int. The years are 365 days each, with no leap days.
     */
    public static final int _10_YEARS_SECONDS = (int) (_10_YEARS / 1000);

    public static final int URL_FRESHNESS_THRESHOLD = _4_HOURS;

}
