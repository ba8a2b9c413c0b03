/*
 * Told when a config fetch ends and whether it succeeded.
 */
package remoteconfig.api;

public interface FetchListener {

    void onFetchComplete(boolean isSuccess);
}
