/*
 * LoadListener variant whose success callback also carries the loaded resource object.
 */
package app.core.image;

import android.graphics.Bitmap;

public interface DataLoadListener extends LoadListener {

    /**
     * 同时回调加载得到的原始资源对象
     */
    void onLoadSuccess(String url, Bitmap bitmap, Object drawable);
}
