package app.message.worker;

/**
 * Runs on a MessageWorker thread; exceptions it throws are printed and the worker moves on.
 */
public interface MessageConsumer<T> {

    /**
     * Handle message queue object
     *
     * @param message The message to be handled
     */
    public void consume(T message);
}
