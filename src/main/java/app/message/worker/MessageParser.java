package app.message.worker;

/**
 * MessageTask creates implementations with newInstance, so they need an accessible no-argument
 * constructor.
 */
public interface MessageParser<T> {

    /**
     * Parse message list
     *
     * @param key The string key for parse
     *
     * @return The message list
     */
    public T parse(String key);
}
