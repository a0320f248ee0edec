package mobi.normerio.lib.system;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages and abstracts scheduling of background tasks.
 */
public final class BackgroundExecutor {

    private static final int CORE_POOL_SIZE = 10;

    /**
     * Ten core threads. A ScheduledThreadPoolExecutor never grows past its core size, so at most
     * ten tasks run at once and the rest wait in its queue.
     */
    private static final ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);

    /**
     * Only static methods are offered; the throw also stops instantiation through reflection.
     */
    private BackgroundExecutor() {
        throw new AssertionError();
    }

    /**
     * Schedules a task to execute in the background as soon as possible.
     */
    public static void execute(final Runnable task) {
        executor.execute(task);
    }

    /**
     * Schedules a task to execute in the background once the specified delay
     * has elapsed.
     */
    public static void executeDelayed(final Runnable task, final long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
