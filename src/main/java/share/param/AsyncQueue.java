/*
 * A FIFO work queue drained by a single, lazily started background thread that hands each item to
 * a Consumer. enqueue adds items under the queue's monitor, starts the worker if none is running
 * and wakes it. The worker polls items and calls the consumer outside the lock, so slow work does
 * not block producers. After idleTimeoutMs with nothing queued, the worker ends and clears thread,
 * and the next enqueue starts a fresh one.
 */
package share.param;

import java.util.LinkedList;
import java.util.Queue;

public class AsyncQueue<E> {
    /**
     * Null means no worker is running; startThread sets it, and the worker clears it when it
     * exits.
     */
    public Thread thread = null;
    public final Queue<E> queue = new LinkedList<>();
    public final int idleTimeoutMs;
    public final String threadName;
    public final Consumer<E> consumer;
    
    public static interface Consumer<E> {
        void consume(E object);
    }
    
    public static class AsyncQueueBuilder<E> {
        /**
         * Defaults are a 15 000 ms idle timeout and a fixed thread name; the builder has a setter
         * only for the consumer.
         */
        public int idleTimeoutMs = 15 * 1000;
        public Consumer<E> consumer = null;
        public String threadName = "AsyncConsumer";

        public AsyncQueueBuilder() {
        }

        public AsyncQueueBuilder<E> setConsumer(Consumer<E> c) {
            consumer = c;
            return this;
        }

        public AsyncQueue<E> build() {
            AsyncQueue<E> queue = new AsyncQueue<>(this);
            return queue;
        }

        public static int getIdleTimeout(AsyncQueueBuilder builder) {
            return builder.idleTimeoutMs;
        }

        public static String getThreadName(AsyncQueueBuilder builder) {
            return builder.threadName;
        }

        public static Consumer getConsumer(AsyncQueueBuilder builder) {
            return builder.consumer;
        }
    }

	public AsyncQueue(AsyncQueueBuilder<E> builder) {
	    idleTimeoutMs = AsyncQueueBuilder.getIdleTimeout(builder);
	    consumer = AsyncQueueBuilder.getConsumer(builder);
	    threadName = AsyncQueueBuilder.getThreadName(builder);
    }

	public void enqueue(E e) {
	    // Null items are silently dropped.
	    if (e == null) {
	        return;
	    }

	    synchronized (queue) {
            queue.offer(e);
            if (thread == null) {
                startThread();
            }
            // Wakes a worker blocked in queue.wait so it does not sit out the full idle timeout.
            queue.notify();
	    }
	}

	public int size() {
	    int s = 0;
        synchronized (queue) {
            s = queue.size();
        }
        return s;
    }
	
	public void startThread() {
	    thread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    E e = null;
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            try {
                                queue.wait(idleTimeoutMs);
                            } catch (InterruptedException ie) {
                                thread = null;
                                return;
                            }

                            // Still idle after the timeout: let the worker end
                            if (queue.isEmpty()) {
                                thread = null;
                                return;
                            }
                        }
                        e = queue.poll();
                    }

                    // The consumer is called after the monitor is released; with a null consumer,
                    // items are taken and discarded.
                    Consumer<E> c = consumer;
                    if (c != null) {
                        c.consume(e);
                    }
                }
            }
        };

        thread.setName(threadName);
        thread.start();
    }
}
