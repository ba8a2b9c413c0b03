/*
 * Keeps a duplicate-free list of observers, locking on the list for each add or remove; null is
 * ignored and the listener-named methods simply delegate.
 */
package app.callback;

import java.util.ArrayList;

public abstract class ObserverList<T> {
	/**
	 * Public, so outside readers must lock on it too.
	 */
	public final ArrayList<T> observers = new ArrayList<T>();

	public void addObserver(T observer) {
		if (observer == null) {
			return;
		}

		synchronized (observers) {
			if (!observers.contains(observer)) {
				observers.add(observer);

			}
		}
	}

	public void addListener(T observer) {
		addObserver(observer);
	}

	public void removeListener(T observer) {
		removeObserver(observer);
	}

	public void removeObserver(T observer) {
		if (observer == null) {
			return;
		}
		synchronized (observers) {
			int index = observers.indexOf(observer);
			if (index > -1) {
				observers.remove(index);
			}
		}
	}
}
