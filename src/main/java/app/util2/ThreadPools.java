/*
 * Holds process-wide executors: an unbounded cached pool for background work, a single-thread
 * executor, and a lazily created SerialExecutor that queues tasks and feeds them one at a time to
 * that single thread.
 */
package app.util2;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
  public static SerialExecutor serialExecutor;

  public static final int cpuCount = Runtime.getRuntime().availableProcessors();
  /**
   * cpuCount plus one, e.g. 5 on a four-core device.
   */
  public static final int poolSize = cpuCount + 1;

  public static final ThreadFactory threadFactory = new ThreadFactory() {
    // Shared by both pools, so thread names count up across them rather than per pool.
    public final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      return new Thread(r, "ThreadPoolExecutor #" + threadNumber.getAndIncrement());
    }
  };

  public static final ExecutorService cachedThreadPool =
      Executors.newCachedThreadPool(threadFactory);

  public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(
      threadFactory);

  public static ExecutorService getSingleThreadExecutor() {
    return singleThreadExecutor;
  }

  public static SerialExecutor getSerialExecutor() {
    if (serialExecutor == null) {
      serialExecutor = new SerialExecutor();
    }
    return serialExecutor;
  }

  /** Runs submitted tasks one after another on the single-thread executor. */
  public static class SerialExecutor implements Executor {
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    public Runnable active;

    @Override
    public synchronized void execute(final Runnable command) {
      // Each command is wrapped so the next queued task is scheduled when it ends, even if it
      // throws.
      tasks.offer(new Runnable() {
        @Override
        public void run() {
          try {
            command.run();
          } finally {
            scheduleNext();
          }
        }
      });
      // Only an idle executor starts the chain; otherwise the running task's finally block picks
      // this one up.
      if (active == null) {
        scheduleNext();
      }
    }

    public synchronized void scheduleNext() {
      if ((active = tasks.poll()) != null) {
        // The single-thread executor is also handed out by getSingleThreadExecutor, so other work
        // can run between queued tasks.
        ThreadPools.getSingleThreadExecutor().execute(active);
      }
    }
  }

  /** The shared pool for background work. */
  public static ExecutorService getExecutor() {
    return cachedThreadPool;
  }
}
