package callback;

/**
 * Callback receiving an integer value.
 */
public interface IntCallback {

    /**
     * It has one abstract method, so a lambda or method reference can implement it.
     */
    void onResult(int result);
}
