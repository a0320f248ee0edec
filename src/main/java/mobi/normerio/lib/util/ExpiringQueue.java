/*
 * Wraps a LinkedBlockingQueue of TimedValue entries so that poll can drop values that sat on the
 * queue too long, counting timeouts and skipped expired entries as it goes. Offer stamps each
 * value with the time it was queued. Poll waits up to pollTimeout for an entry, discards any entry
 * older than maxTimeOnQueue and returns the first fresh one. Static helpers separately test
 * whether two timestamps fall into the same day, week or month bucket after both are shifted back
 * by a fixed gap.
 */
package mobi.normerio.lib.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ExpiringQueue<T> {

    LinkedBlockingQueue queue;

    int timeoutCount;

    int skippedCount;

    public static enum Period {
        DAY(Day),
        WEEK(Week),
        MONTH(Month);

        private long lengthMillis;

        public static Period fromName(String name) {
            return valueOf(Period.class, name);
        }

        public static Period[] getAll() {
            return values().clone();
        }

        private Period(long lengthMillis) {
            this.lengthMillis = lengthMillis;
        }

        private long getMillis() {
            return this.lengthMillis;
        }
    }

    /**
     * Shifting both times back by 8 hours moves day boundaries to 08:00 UTC, so 07:00 and 09:00
     * UTC on one date land in different days.
     */
    private static final long DayGap = 8 * TimeConstants._1_HOUR;

    private static final long Day = TimeConstants._1_DAY;

    private static final long Week = Day * 7;

    private static final long Month = Day * 30;

    /**
     * Week buckets begin 80 hours after each seven-day multiple counted from the epoch.
     */
    private static final long WeekGap = 80 * TimeConstants._1_HOUR;

    public ExpiringQueue() {
        // default constructor: unbounded
        queue = new LinkedBlockingQueue();
    }

    public static boolean isSameDay(long sessionTime, long now) {
        return isSamePeriod(Period.DAY, sessionTime - DayGap, now - DayGap);
    }

    public static boolean isSameWeek(long sessionTime, long now) {
        return isSamePeriod(Period.WEEK, sessionTime - WeekGap, now - WeekGap);
    }

    public static boolean isSameMonth(long sessionTime, long now) {
        return isSamePeriod(Period.MONTH, sessionTime - DayGap, now - DayGap);
    }

    /**
     * Integer division puts each time into a period-length bucket counted from the epoch; with
     * DAY, 1 h and 23 h match, but 23 h and 25 h do not.
     */
    public static boolean isSamePeriod(Period period, long sessionTime, long now) {
        return ((sessionTime / period.getMillis()) == (now / period.getMillis()));
    }

    public ExpiringQueue(int capacity) {
        queue = new LinkedBlockingQueue(capacity);
    }

    public boolean offer(T e) {
        // Returns false when a queue built with a capacity is full.
        return queue.offer(new TimedValue(this, e));

    }

    public int size() {
        return queue.size();
    }

    public T poll(long maxTimeOnQueue, long pollTimeout, TimeUnit unit) {
        try {
            TimedValue obj;
            for (;;) {
                // Every retry after an expired entry waits a full new pollTimeout, so one call can
                // block for longer than pollTimeout in total.
                obj = (TimedValue) queue.poll(pollTimeout, unit);
                if (obj == null) {
                    timeoutCount++;
                    return null;
                } else if (obj.isExpired(maxTimeOnQueue)) {
                    skippedCount++;
                    continue;
                } else {
                    return (T) obj.value;
                }
            }
        } catch (InterruptedException ignored) {
            // An interrupt returns null without counting as a timeout.
            return null;
        }
    }

    int getTimeoutCount() {
        return timeoutCount;
    }

    int getSkippedCount() {
        return skippedCount;
    }

}
