package mobi.normerio.lib.serverproxy;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.net.ServerSocketThread;

/**
 * Proxy Control pool.  Manages connection lifecyle events.
 * @see java.util.concurrent.Executor
 */
public enum PersistentConnectionThreadPool {
  INSTANCE;
  private static final int FIXED_POOL_SIZE = 1;

  private static final String TAG = "PersistentConnectionThreadPool";
  /**
   * With one core and one max thread, at most one connection runs at a time; three more can wait
   * in the queue, and further submissions are then rejected with RejectedExecutionException.
   */
  private ThreadPoolExecutor executor = new ThreadPoolExecutor(/*core pool size*/FIXED_POOL_SIZE,
      /*max pool size*/FIXED_POOL_SIZE, 1L, TimeUnit.SECONDS,
      new ArrayBlockingQueue<Runnable>(3), // Buffers up to 3 while waiting for a thread to be released.
      new PersistentConnectionThreadFactory());

  /**
   * Runs on first use of INSTANCE, so touching the enum starts the first connection.
   */
  PersistentConnectionThreadPool() {
    // Don't wait for core threads.
    executor.prestartCoreThread();
    startConnection();
  }

  void startConnection() {
    final ServerSocketThread serverThread = new ServerSocketThread(ControlConnection.getInstance());
    executor.execute(serverThread);
  }

  /**
   * Synchronized so concurrent connectivity checks run one after another.
   */
  public synchronized void checkConnection() {
    // check to see if there is at least one active thread
    int activeCount = executor.getActiveCount();
    // Zero active threads means nothing is running a connection, so one is queued before the
    // control connection is notified.
    if (activeCount <= 0) {
      startConnection();
    }

    // notify Control connection
    ControlConnection.getInstance().onConnectivityChanged();
  }
}
