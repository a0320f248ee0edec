package mobi.normerio.lib.util;

import java.util.Calendar;

/**
 * Some utility functions for formatting and working with timezone offsets.
 */
public final class TimeZoneUtil {

    /**
     * Return (in minutes) how much our time zone is offset from GMT  GMT + getTimeZoneOffsetMinutes() = Local Time
     * @return  difference between local time and GMT in minutes
     */
    public static int getTimeZoneOffsetMinutes() {
        long now = System.currentTimeMillis();
        // The offset at this instant, so daylight saving time is included.
        return Calendar.getInstance().getTimeZone().getOffset(now) / TimeConstants._1_MINUTE;
    }

    /**
     * Formats a timezone offset in minutes into a readable time such as
     * -07:00.
     *
     * @param offset how much the local time is offset from GMT, in minutes
     * @return a human-readable notation for the timezone offset
     */
    public static String formatOffset(int offset) {
        // Offset -420 gives "-07:00". Positive offsets get no plus sign, so 330 gives "05:30".
        int positiveOffset = Math.abs(offset);

        int minutes = positiveOffset % 60;
        int hours = positiveOffset / 60;

        String hoursAndMinutes = String.format("%02d:%02d", hours, minutes);
        return (offset < 0) ? "-" + hoursAndMinutes : hoursAndMinutes;
    }

    /**
     * Parses a timezone offset in a formatted string into an integer
     * representing the number of minutes that time is offset.
     *
     * @param timezone a formatted string such as "-07:00"
     * @return integer representing the number of minutes offset of that time zone.
     */
    public static int parseOffset(String timezone) {
        try {
            String parts[] = timezone.split(":");
            if (2 == parts.length) {
                String hoursStr = parts[0];
                String minutesStr = parts[1];

                // The hours sign governs the whole value, so "-07:30" gives -(30 + 420) = -450 and
                // "-00:30" gives -30.
                int offset = Integer.parseInt(minutesStr) + ( Math.abs(Integer.parseInt(hoursStr)) * 60);
                return (hoursStr.startsWith("-")? 0 - offset : offset);
            }
        } catch (NumberFormatException e) {
            // invalid string, return 0
        }

        // Anything other than two numeric parts gives 0, the same as UTC.
        return 0;
    }

}
