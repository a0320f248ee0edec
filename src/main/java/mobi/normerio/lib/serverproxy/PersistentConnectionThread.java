package mobi.normerio.lib.serverproxy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread that starts a new persistent connection when it dies from an uncaught exception.
 */
public final class PersistentConnectionThread extends Thread {
  protected static final String TAG = "PersistentConnectionThread";
  private static final AtomicInteger created = new AtomicInteger();
  private static final AtomicInteger alive = new AtomicInteger();

  public PersistentConnectionThread(Runnable r) {
    super(r, "PersistentConnectionThread " + created.incrementAndGet());
    // The handler runs on the dying thread after run() has left, so alive is already decremented;
    // it starts a new connection on the pool rather than reviving this thread.
    setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
      private PersistentConnectionThread ownerThread;

      @Override
      public void uncaughtException(Thread thread, Throwable ex) {
        // We need to restart the thread
        PersistentConnectionThreadPool.INSTANCE.startConnection();
      }
    });
  }

  @Override
  public void run() {
    try {
      // The finally keeps alive balanced even when the task throws.
      alive.incrementAndGet();
      super.run();
    } finally {
      alive.decrementAndGet();
    }
  }
}
