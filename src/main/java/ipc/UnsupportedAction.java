package ipc;

/**
 * Holds no state, and every call to execute ends in an exception.
 */
public class UnsupportedAction {

    public UnsupportedAction() {
        // Do nothing.
    }

    // Always fails with a NullPointerException.
    public void execute() {
        throw null;
    }
}
