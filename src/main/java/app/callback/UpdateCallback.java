package app.callback;

/**
 * What a screen implements to hear from UpdateManager whether the set of available updates changed;
 * UpdateManager keeps its listeners as StateListener.
 */
public interface UpdateCallback extends StateListener {
}
