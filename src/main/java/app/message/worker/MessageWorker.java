/*
 * Thread that repeatedly takes a message from the shared queue, passes it to the consumer and then
 * pauses 100 ms before the next take.
 */
package app.message.worker;

import android.os.SystemClock;

import com.mobile.indiapp.message.bean.MessageModel;

import java.util.concurrent.BlockingQueue;

public class MessageWorker extends Thread {

    // Instances
    public final BlockingQueue<MessageModel> queue;
    public MessageConsumer handler = null;

    // Properties
    public volatile boolean running = false;

    public MessageWorker(BlockingQueue<MessageModel> queue, MessageConsumer handler) {
        this.handler = handler;
        this.queue = queue;
    }

    /**
     * The running flag marks a requested stop, and the interrupt wakes a worker blocked in take so
     * that it checks the flag.
     */
    public void shutdown() {
        this.running = true;
        this.interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            MessageModel message;

            try {
                message = queue.take();
            } catch (InterruptedException ie) {
                // An interrupt without shutdown is ignored, and the worker waits again.
                if (running) {
                    break;
                } else {
                    continue;
                }
            }

            try {
                // A failing consumer is printed and the loop goes on to the next message.
                handler.consume(message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            SystemClock.sleep(100);
        }
    }
}
