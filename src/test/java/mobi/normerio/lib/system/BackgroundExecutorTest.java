/*
 * Checks that BackgroundExecutor runs an immediate task off the caller's thread before a task
 * delayed by 150 ms, and that the delayed task runs no earlier than its delay.
 */
package mobi.normerio.lib.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BackgroundExecutorTest {

    @Test
    public void runsTasksInTheBackgroundAfterTheirDelay() throws Exception {
        // Room for exactly the two results.
        BlockingQueue<String> done = new ArrayBlockingQueue<String>(2);
        Thread caller = Thread.currentThread();
        long start = System.nanoTime();
        BackgroundExecutor.executeDelayed(() -> done.add("late"), 150);
        // Records "caller" if the task ran on the test thread, so a synchronous run fails the
        // first check.
        BackgroundExecutor.execute(() -> done.add(Thread.currentThread() == caller ? "caller" : "now"));
        assertEquals("now", done.poll(2, TimeUnit.SECONDS));
        assertEquals("late", done.poll(2, TimeUnit.SECONDS));
        // Elapsed time since scheduling must cover the full 150 ms delay.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(150));
    }
}
