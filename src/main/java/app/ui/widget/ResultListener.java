/*
 * Declares a callback that receives an integer state and a debug-mode flag.
 */
package app.ui.widget;

public interface ResultListener {
    void onStateChanged(int newState, boolean debugMode);
}
