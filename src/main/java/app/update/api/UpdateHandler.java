/*
 * Contract for handling an update gated by a Precondition's support and allowance checks, and for
 * starting a DownloadTask.
 */
package app.update.api;

import android.content.Context;

import com.ixnobex.feature.update.model.DownloadTask;

public interface UpdateHandler {
    void handleUpdate(Precondition precondition);
    void startDownload(Object origin, DownloadTask task);

    interface Precondition {
        boolean isSupported(Context context);
        boolean isAllowed(Context context);
    }
}
