package app.update;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screens waiting to show after the screen went off, in the order they were asked for: the first one
 * still held is the one showing ("LOCK_DIALOG" holds the "LOCKER" back until the dialog goes).
 */
public class LockStateHolder {

    public static final LockStateHolder instance = new LockStateHolder();

    public final List<String> locks = new ArrayList<>();

    public static LockStateHolder getInstance() {
        return instance;
    }

    public synchronized void setState(String lock) {
        if (!locks.contains(lock)) {
            locks.add(lock);
        }
    }

    /**
     * The lock showing now, or null when none is held.
     */
    public synchronized String getState() {
        return locks.isEmpty() ? null : locks.get(0);
    }

    public synchronized void removeLock(String lock) {
        locks.remove(lock);
    }
}
