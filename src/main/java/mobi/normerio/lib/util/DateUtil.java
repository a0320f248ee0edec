package mobi.normerio.lib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility formatting functions
 */
public final class DateUtil {

    /**
     * Format the date into EEE, MMM d - HH:mm
     *
     * @return given date, formatted into a string
     */
    public static String formatDateTime(long dateTime) {
        Date date = new Date(dateTime);
        // A new formatter on each call, since SimpleDateFormat instances are not safe to share
        // between threads.
        DateFormat sdf = new SimpleDateFormat("EEE, MMM d - HH:mm");
        return sdf.format(date);
    }

    /**
     * Format the date into EEE, MMM d and HH:mm with a newline between them
     *
     * @return given date, formatted into a string
     */
    public static String formatDateTimeNewline(long dateTime) {
        Date date = new Date(dateTime);
        DateFormat sdf = new SimpleDateFormat("EEE, MMM d\nHH:mm");
        return sdf.format(date);
    }

    /**
     * Format the date in the default locale's medium date style
     * @return given date, formatted into a string
     */
    public static String formatDate(long dateTime) {
        Date date = new Date(dateTime);
        DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return sdf.format(date);
    }

    public static String formatMonthDay(long dateTime) {
        Date date = new Date(dateTime);
        DateFormat sdf = new SimpleDateFormat("MMM d");
        return sdf.format(date);
    }

    public static String formatTime(long time) {
        Date date = new Date(time);
        DateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String formatElapsed(long time) {
        // Takes seconds, not milliseconds. Only minutes and seconds are shown, so whole hours are
        // dropped.
        Date date = new Date(time * 1000);
        DateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Up to 12 hours shows then's clock time. Up to 24 hours passes whole hours to
     * lessThanDayFormat. Beyond that passes whole days, so 30 hours gives 1. Both formats get a
     * single long argument.
     */
    public static String formatDuration(long now, long then,
            String lessThanDayFormat, String greaterThanDayFormat) {
        long diff = now - then;

        if (diff <= TimeConstants._1_DAY / 2) {
            return DateUtil.formatTime(then);

        } else {
            long hours = diff / TimeConstants._1_HOUR;

            if (diff <= TimeConstants._1_DAY) {
                return String.format(lessThanDayFormat, hours);

            } else {
                long days = hours / 24;
                return String.format(greaterThanDayFormat, days);
            }
        }
    }

    /**
     * Return a date parsed from an ISO-8601 string.
     */
    public static long parseIso8601(String iso8601) {
        // Z reads RFC 822 offsets such as -0800, so the UTC designator and -08:00 are put in that form.
        iso8601 = iso8601.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = new Date(0);

        try {
            date = sdf.parse(iso8601);
        } catch (ParseException pe) {
            // Unparseable input gives 0, which cannot be told apart from the epoch itself.
            return 0;
        }

        return date.getTime();
    }

}
