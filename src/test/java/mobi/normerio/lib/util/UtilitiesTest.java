/*
 * Checks the date, time-zone, queue, map, string and random helpers against fixed inputs. Checks
 * that depend on the default zone run under Asia/Kolkata (UTC+05:30) and restore the saved zone in
 * finally, so later tests see the JVM default. Timing checks use short sleeps and delays with
 * small margins.
 */
package mobi.normerio.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void formatsDatesDurationsAndZoneOffsets() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // 75 seconds is 1 minute 15 seconds.
            assertEquals("01:15", DateUtil.formatElapsed(75));
            // Epoch 0 is 00:00 UTC, which reads 05:30 at +05:30.
            assertEquals("05:30", DateUtil.formatTime(0));
            // 5 hours 30 minutes is 330 minutes.
            assertEquals(330, TimeZoneUtil.getTimeZoneOffsetMinutes());
        } finally {
            TimeZone.setDefault(saved);
        }
        long hour = TimeConstants._1_HOUR;
        assertEquals("20h", DateUtil.formatDuration(20 * hour, 0, "%dh", "%dd"));
        // 30 hours is 1 day 6 hours, and the result shows only whole days.
        assertEquals("1d", DateUtil.formatDuration(30 * hour, 0, "%dh", "%dd"));
        // The same instant in three forms: 03:04:05 at -08:00, 11:04:05 UTC and 16:34:05 at
        // +05:30. A date with no time yields 0.
        assertEquals(1388660645000L, DateUtil.parseIso8601("2014-01-02T03:04:05-0800"));
        assertEquals(1388660645000L, DateUtil.parseIso8601("2014-01-02T11:04:05Z"));
        assertEquals(1388660645000L, DateUtil.parseIso8601("2014-01-02T16:34:05+05:30"));
        assertEquals(0, DateUtil.parseIso8601("2014-01-02"));

        assertEquals("-07:00", TimeZoneUtil.formatOffset(-420));
        // The sign applies to the whole offset: -07:30 is -(7*60+30) = -450, and -00:30 stays
        // negative at -30 even with zero hours. Text not in the ±HH:MM form yields 0.
        assertEquals(-450, TimeZoneUtil.parseOffset("-07:30"));
        assertEquals(-30, TimeZoneUtil.parseOffset("-00:30"));
        assertEquals(0, TimeZoneUtil.parseOffset("7h"));
    }

    @Test
    public void periodsStartAtEightUtc() {
        long day = TimeConstants._1_DAY;
        long hour = TimeConstants._1_HOUR;
        long monday = 1700438400000L; // 2023-11-20 00:00 UTC
        // Days turn at 08:00 UTC. Monday 09:00 and Tuesday 07:00 fall in one period, while Monday
        // 07:00 and 09:00 are on opposite sides of the boundary.
        assertTrue(ExpiringQueue.isSameDay(monday + 9 * hour, monday + day + 7 * hour));
        assertFalse(ExpiringQueue.isSameDay(monday + 7 * hour, monday + 9 * hour));
        assertTrue(ExpiringQueue.isSameWeek(monday, monday + 4 * day));
        assertFalse(ExpiringQueue.isSameWeek(monday - day, monday));
        assertTrue(ExpiringQueue.isSameMonth(monday, monday + day));
    }

    @Test
    public void expiringQueueDropsStaleEntries() throws Exception {
        // Capacity 2, so the third offer is refused.
        ExpiringQueue<String> queue = new ExpiringQueue<String>(2);
        assertTrue(queue.offer("old"));
        assertTrue(queue.offer("stale"));
        assertFalse(queue.offer("full"));
        Thread.sleep(30);
        // Both entries are about 30 ms old by now, beyond the 20 ms given. Both are skipped, and
        // the poll returns null after its wait, counting one timeout.
        assertEquals(null, queue.poll(20, 10, TimeUnit.MILLISECONDS));
        assertEquals(2, queue.getSkippedCount());
        assertEquals(1, queue.getTimeoutCount());
        assertTrue(queue.offer("fresh"));
        assertEquals("fresh", queue.poll(20, 10, TimeUnit.MILLISECONDS));

        ExpiringQueue<String> unbounded = new ExpiringQueue<String>();
        assertTrue(unbounded.offer("any"));
        assertEquals("any", unbounded.poll(1000, 10, TimeUnit.MILLISECONDS));
    }

    @Test
    public void boundedDelayQueueHoldsItemsForTheirDelayAsASet() {
        // Items are held for 100 ms and kept as a set, so adding "a" again is refused. "b" is
        // added then removed, leaving only "a".
        BoundedDelayQueue<String> queue = new BoundedDelayQueue<String>(100);
        assertTrue(queue.addIfAbsent("a"));
        assertFalse(queue.addIfAbsent("a"));
        queue.refresh("a");
        assertTrue(queue.offerBounded("b"));
        queue.remove("b");
        assertEquals(1, queue.size());
        long start = System.nanoTime();
        assertEquals("a", queue.dequeue());
        // Allows 10 ms of slack below the 100 ms delay for timer granularity.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(90));
        // After the dequeue the queue is empty, so this fills it exactly to MAX_QUEUE_SIZE and
        // both later adds are refused.
        for (int i = 0; i < BoundedDelayQueue.MAX_QUEUE_SIZE; i++) {
            queue.offerBounded(i);
        }
        assertFalse(queue.offerBounded("over"));
        assertFalse(queue.addIfAbsent("over"));

        BoundedDelayQueue<String> undelayed = new BoundedDelayQueue<String>();
        // Without a delay, the item can be taken at once.
        assertTrue(undelayed.addIfAbsent("c"));
        assertEquals("c", undelayed.dequeue());
    }

    @Test
    public void lruMapEvictsTheLeastRecentlyUsed() {
        // Capacity 2 in access order. Reading "a" makes "b" the least recently used, so putting
        // "c" evicts "b" and the keys run from oldest to newest as a, c.
        LruMap<String, Integer> map = new LruMap<String, Integer>(2);
        map.put("a", 1);
        map.put("b", 2);
        map.get("a");
        map.put("c", 3);
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(map.keySet().toArray()));
    }

    @Test
    public void splitAndReplaceAreLiteral() {
        // Empty pieces are kept, trailing ones included, which String.split would drop. A string
        // without the separator stays whole.
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringUtils.split("a,,b,", ','));
        assertArrayEquals(new String[] {"a.b"}, TimedValue.split("a.b", ','));
        // Patterns are literal: "." is not a regex wildcard, and "(" just fails to match instead
        // of being an invalid regex.
        assertEquals("a-b.c", StringUtils.replaceFirst("a.b.c", ".", "-"));
        assertEquals("zyx", TimedValue.replaceFirst("xyx", "x", "z"));
        assertEquals("x[y", TimedValue.replaceFirst("x[y", "(", "z"));
    }

    @Test
    public void randomValuesStayInRange() {
        // 200 draws check that both range ends are inclusive and that strings are 1 to 3 printable
        // ASCII characters, space through tilde.
        for (int i = 0; i < 200; i++) {
            int n = RandomUtil.randomInRange(-1, 1);
            assertTrue(n >= -1 && n <= 1);
            String s = RandomUtil.randomString(3);
            assertTrue(s.length() >= 1 && s.length() <= 3 && s.matches("[ -~]+"));
        }
    }
}
