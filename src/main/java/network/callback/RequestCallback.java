/*
 * Callbacks a request reports to: start, failure, progress and result.
 */
package network.callback;

import java.io.IOException;

public interface RequestCallback {
    void onStart();

    void onFailure(IOException e);

    void onProgress(String mPath, long current, long total);

    void onResponse(String result);
}
