/*
 * Feeds messages to worker threads through a shared priority queue. The default instance has one
 * worker whose consumer is a MessagePerformer, and it is started as soon as it is created. enqueue
 * records a message in the pending set and adds it to the queue, where a worker takes it.
 */
package app.message.worker;

import com.mobile.indiapp.message.bean.MessageModel;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

public class MessageDispatcher {

    public static MessageDispatcher instance;

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null) {
                    instance = createDefault();
                }
            }
        }
        return instance;
    }

    public static MessageDispatcher createDefault() {
        MessagePerformer performer = new MessagePerformer();
        MessageDispatcher dispatcher = new MessageDispatcher(performer);
        dispatcher.start();
        return dispatcher;
    }



    // Instances
    public final PriorityBlockingQueue<MessageModel> queue = new PriorityBlockingQueue<>();
    public final Set<MessageModel> pending = new HashSet<>();
    public final MessageConsumer consumer;
    public MessageWorker[] workers = null;


    public MessageDispatcher(MessageConsumer consumer) {
        this(consumer, 1);
    }

    public MessageDispatcher(MessageConsumer consumer, int workers) {
        this.workers = new MessageWorker[workers];
        this.consumer = consumer;
    }

    /**
     * Calling start again shuts down any workers already in the array before replacing them with
     * new threads on the same queue.
     */
    public void start() {
        stopWorkers();

        for (int i = 0; i < workers.length; i++) {
            MessageWorker worker = new MessageWorker(queue, consumer);
            workers[i] = worker;
            worker.start();
        }
    }

    public void stopWorkers() {
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) workers[i].shutdown();
        }
    }

    /**
     * The queue has no comparator, so messages come out in MessageModel's natural ordering rather
     * than in arrival order.
     */
    public <T> MessageModel enqueue(MessageModel message) {
        synchronized (pending) {
            pending.add(message);
        }

        queue.add(message);

        return message;
    }

}
