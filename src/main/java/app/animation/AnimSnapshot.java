/*
 * Captures an ImageView's drawing cache as a Bitmap and pairs it with the string
 * TrackHelper.getPopAdF returns for f, then logs both. Any exception ends the capture early, so
 * bitmap may stay null and wrapInfo keeps its empty default.
 */
package app.animation;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.track.TrackHelper;
import app.util2.LogUtils;

import kotlin.jvm.internal.Intrinsics;

public final class AnimSnapshot {

    public Bitmap bitmap;
    public String wrapInfo = "";

    public AnimSnapshot(ImageView iv, String f) {
        Intrinsics.checkParameterIsNotNull(iv, "iv");
        try {
            // The cache is turned on just for createBitmap and turned off again right after that
            // call succeeds.
            iv.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(iv.getDrawingCache());
            iv.setDrawingCacheEnabled(false);
            String s = TrackHelper.getPopAdF(f);
            Intrinsics.checkExpressionValueIsNotNull(s, "TrackHelper.getPopAdF(f)");
            wrapInfo = s;
        } catch (Exception e) {
            // snapshot is optional; keep whatever was captured so far
        }

        LogUtils.logVerbose("ShowAddTaskAnim", "f : " + f + ", wrap : " + wrapInfo);
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final String getWrapInfo() {
        return wrapInfo;
    }
}
