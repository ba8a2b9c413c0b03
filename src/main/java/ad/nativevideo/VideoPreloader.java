/*
 * Keeps a process-wide set of video addresses already fetched or being fetched, guarded by the
 * instance lock, so each address is downloaded once. preload claims the address first. Then, on a
 * background thread, it copies at most about seconds × 128 KB of the response into a cache file
 * named after the address hash, the same name cacheFile gives to readers. A failed download
 * deletes the file and releases the address, so a later call can try again.
 */
package ad.nativevideo;

import android.content.Context;
import android.text.TextUtils;

import com.ixnobex.feature.ad.plugin.model.AdVideo;
import com.ixnobex.feature.adshark.utils.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches the start of ad videos into the cache folder before they are played, each address once.
 */
public class VideoPreloader {
    /** Bytes kept per second of video asked for. */
    public static final int BYTES_PER_SECOND = 128 * 1024;

    private static final VideoPreloader sInstance = new VideoPreloader();
    private final Set<String> preloaded = new HashSet<>();

    public static VideoPreloader getInstance() {
        return sInstance;
    }

    /**
     * The same url always maps to the same file, named by the hex of its hash code: a hash of 255
     * gives "ff".
     */
    public static File cacheFile(Context context, String url) {
        return new File(new File(context.getCacheDir(), "ad_video"), Integer.toHexString(url.hashCode()));
    }

    public void preload(final Context context, AdVideo video, int seconds) {
        if (context == null || video == null || TextUtils.isEmpty(video.getUrl())) {
            return;
        }
        final String url = video.getUrl();
        synchronized (this) {
            // add returns false when the address is already claimed, whether by a finished or a
            // running download.
            if (!preloaded.add(url)) {
                return;
            }
        }
        // At least one second: seconds of 0 or below give 131072 bytes, and 5 gives 655360.
        final long limit = (long) Math.max(seconds, 1) * BYTES_PER_SECOND;
        ThreadManager.executeInBackground(new Runnable() {
            @Override
            public void run() {
                File file = cacheFile(context, url);
                file.getParentFile().mkdirs();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long total = 0;
                        int n;
                        // The limit is checked before each read, so the file can pass it by less
                        // than one 8192-byte buffer. A shorter response simply ends the loop.
                        while (total < limit && (n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            total += n;
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // The partial data is dropped and the address released, so a later preload
                    // fetches it again.
                    file.delete();
                    synchronized (VideoPreloader.this) {
                        preloaded.remove(url);
                    }
                }
            }
        });
    }
}
