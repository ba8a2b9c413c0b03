package app.callback;

/**
 * Reports completion of an operation; failures carry a status string.
 */
public interface StatusCallback{

	void onSuccess();
	void onFailure2(String failStatus);
}
