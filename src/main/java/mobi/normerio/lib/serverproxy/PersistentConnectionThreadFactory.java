/*
 * Hands each task the executor submits to a new PersistentConnectionThread, so every pool worker
 * gets that class's numbered name and its restart-on-uncaught-exception handler.
 */
package mobi.normerio.lib.serverproxy;

import java.util.concurrent.ThreadFactory;

/**
 * Creates the threads that run persistent connections.
 */
public final class PersistentConnectionThreadFactory implements ThreadFactory {
  private static final String TAG = "PersistentConnectionThreadFactory";

  @Override
  public Thread newThread(final Runnable r) {
    return new PersistentConnectionThread(r);
  }
}
