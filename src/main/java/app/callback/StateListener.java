/*
 * Single callback reporting whether a change succeeded.
 */
package app.callback;

/**
 * State listener
 */
public interface StateListener {
	void onStateChanged(boolean success);
}
