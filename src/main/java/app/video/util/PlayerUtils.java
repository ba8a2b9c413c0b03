/*
 * Picks a MediaMetadataRetriever data source from the string's scheme and grabs one frame,
 * releasing the retriever on every path; separately, it reports whether a player type has a
 * texture that needs releasing.
 */
package app.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;

/**
 * Frame extraction for players that cannot copy their surface, and which player types hold a
 * video surface that must be cleared when the texture goes.
 */
public final class PlayerUtils {

    public static final int TYPE_EXO = 1004;

    public static boolean needsTextureRelease(int playerType) {
        return playerType == TYPE_EXO;
    }

    public static Bitmap extractFrame(String pathOrUrl, long timeUs, Context context) {
        if (pathOrUrl == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = Uri.parse(pathOrUrl);
            String scheme = uri.getScheme();
            // Network URLs use the header-map overload with an empty map, so no extra request
            // headers are given.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(pathOrUrl, new HashMap<String, String>());
            } else if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(scheme == null ? pathOrUrl : uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            return retriever.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
