/*
 * Callbacks reporting an image load's outcome, keyed by the requested URL.
 */
package app.core.image;

import android.graphics.Bitmap;

public interface LoadListener {

    void onLoadSuccess(String url, Bitmap bitmap);

    void onLoadFail(String url, Exception e);
}
