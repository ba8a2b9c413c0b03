/*
 * Downloads share images in the background and records where each copy was saved. preload pushes a
 * URL onto an AsyncQueue whose worker calls consume. consume fetches the image through Glide,
 * copies it to a ".png" file beside Glide's file, and stores that path in preferences under a key
 * built from the URL's path. getCachedFile and isCached read that preference back and report a hit
 * only when the recorded file still exists.
 */
package share.param;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.storage.prefs.PrefUtils;
import app.util2.FileUtils2;
import app.util2.LogUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ImagePreloader implements AsyncQueue.Consumer<String> {
    public RequestManager glideManager = null;
    public static ImagePreloader instance = null;
    public Object lock = new Object();
    public AsyncQueue<String> asyncQueue = null;

    public ImagePreloader() {
        glideManager = Glide.with(NineAppsApplication.getContext());
    }

    /**
     * Lazily created shared instance; the second check under the class lock stops two threads from
     * each building one.
     */
    public static ImagePreloader getInstance() {
        if (instance == null) {
            synchronized (ImagePreloader.class) {
                if (instance == null) {
                    instance = new ImagePreloader();
                }
            }
        }

        return instance;
    }
    
    public void preload(String url) {
        synchronized (lock) {
            // A fresh queue replaces the current one once it holds more than 20 pending URLs; the
            // old queue's worker keeps draining the items it already has.
            if (asyncQueue == null || asyncQueue.size() > 20) {
                AsyncQueue.AsyncQueueBuilder<String> builder = new AsyncQueue.AsyncQueueBuilder<>();
                builder.setConsumer(this);
                asyncQueue = builder.build();
            }
        }
        
        asyncQueue.enqueue(url);
    }

    public static boolean isCached(String url) {
        return getCachedFile(url) != null;
    }

    public static File getCachedFile(String imgUrl) {
        String urlPath = getUrlPath(imgUrl);

        Context context = NineAppsApplication.getContext();
        // The key uses only the URL's path, so URLs that differ only in host or query share one
        // entry; a malformed URL gives an empty path.
        String cachedPath = PrefUtils.getStringOrNull(context, "key_share_image_path_suffix_" + urlPath);
        if (!TextUtils.isEmpty(cachedPath)) {
            File cachedFile = new File(cachedPath);
            if (cachedFile.exists()) {
                return cachedFile;
            }
        }
        return null;
    }

    public static String getUrlPath(String imgUrl) {
        String urlPath = "";
        try {
            URL url = new URL(imgUrl);
            urlPath = url.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return urlPath;
    }


    @Override
    public void consume(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Already-cached URLs skip the download.
        if (isCached(url)) {
            return;
        }

        try {
            // get() blocks until Glide finishes, which is why this runs on the queue's worker
            // thread; any failure is only printed.
            File file = glideManager.download(url).submit().get();
            if (file != null && file.exists()) {
                String path = file.getPath();
                if (FileUtils2.copyFile(path, path + ".png")) {
                    path = file.getPath() + ".png";

                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        String urlPath = getUrlPath(url);
                        PrefUtils.putString(NineAppsApplication.getContext(),
                                            "key_share_image_path_suffix_" + urlPath, path);
                    }
                }
                // If the copy failed, path still names Glide's own file here and nothing was
                // stored.
                LogUtils.logDebug(String.format("PreLoader.preload done [url:%s path:%s]", url, path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
