/*
 * Reports a failed request with its exception and an error message.
 */
package network.request2;

public interface FailureCallback {

    void onFailure(Throwable throwable, String errorMsg);
}
