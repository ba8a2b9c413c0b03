package app.player.wrapper;

/**
 * Receives the events a page in a WebContainer sends through the container's javascript bridge:
 * an action name and its data, as the page wrote them.
 */
public interface JsHandler {
    boolean handleJsEvent(String action, String data);
}
