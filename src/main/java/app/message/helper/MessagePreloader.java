/*
 * Downloads message images in the background with Glide. It copies each finished file into a
 * private "message_cache" directory under a name derived from the URL. One shared instance holds
 * the Glide RequestManager. The static helpers work out cache paths and check for cached files
 * without needing that instance. preload skips URLs that are empty or already cached, and does
 * nothing when no network is available.
 */
package app.message.helper;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.log.MessageLogger;
import app.util2.Hashes;
import app.util2.FileUtils2;
import app.util2.NetworkUtils;
import app.util2.ThreadPools;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class MessagePreloader
{

    public static MessagePreloader instance;

    public static String cacheDir;

    public RequestManager requestManager;

    public MessagePreloader()
    {
        Context context = NineAppsApplication.getInstance();
        requestManager = Glide.with(context);
    }

    /**
     * Double-checked locking creates the shared instance on first use, and later calls return that
     * same instance.
     */
    public static MessagePreloader getInstance()
    {
        if (instance == null)
        {
            synchronized (MessagePreloader.class)
            {
                if (instance == null)
                {
                    instance = new MessagePreloader();
                }
            }
        }
        return instance;
    }

    public static File getCachedFile(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            String path = buildCachePath(url);
            File file = new File(path);
            if (file.exists())
            {
                return file;
            }
        }
        return null;
    }

    /**
     * Only the URL's path is hashed, so two URLs that differ only in host or query map to the same
     * cache file. A malformed URL is hashed as the whole string instead.
     */
    public static String buildCachePath(String url)
    {
        try
        {
            URL urlObj = new URL(url);
            url = urlObj.getPath();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        String filename = Hashes.md5OfString(url);
        return getCacheDir() + File.separator + filename;
    }

    /**
     * The directory is resolved on first call through Context.getDir, which creates it if needed,
     * and then kept in the static field.
     */
    public static String getCacheDir()
    {
        if (cacheDir == null)
        {
            Context context = NineAppsApplication.getInstance();
            cacheDir = context.getDir("message_cache", Context.MODE_PRIVATE).getAbsolutePath();
        }
        return cacheDir;
    }

    public static boolean isCached(String url)
    {
        return getCachedFile(url) != null;
    }

    public static String getCachePath(String url)
    {
        return buildCachePath(url);
    }

    /**
     * The cache check happens before the task is queued. If the same uncached URL is preloaded
     * twice in quick succession, it can therefore be downloaded twice.
     */
    public void preload(final String url)
    {
        if (TextUtils.isEmpty(url)
                || isCached(url))
        {
            return;
        }

        Context context = NineAppsApplication.getInstance();
        boolean netAvail = NetworkUtils.isNetworkAvailable(context);
        if (!netAvail)
        {
            return;
        }

        ThreadPools.cachedThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    System.currentTimeMillis();
                    final RequestManager manager = MessagePreloader.getRequestManager(MessagePreloader.this);
                    // submit().get() blocks until Glide finishes. That is why this runs on the
                    // thread pool and not on the caller's thread.
                    File glideOutFile = manager.download(url).submit().get();
                    if (glideOutFile != null && glideOutFile.exists())
                    {
                        String src = glideOutFile.getAbsolutePath();
                        String dst = MessagePreloader.getCachePath(url);
                        // The file is copied rather than referenced, because Glide's own cache
                        // file lives elsewhere and getCachedFile only looks in the message cache
                        // path.
                        FileUtils2.copyFile(src, dst);
                        MessageLogger.verbose("PreLoader.preload done [url:%s path:%s]", url, dst);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * A static accessor that the anonymous Runnable uses to reach the instance's RequestManager.
     */
    public static RequestManager getRequestManager(MessagePreloader instance)
    {
        return instance.requestManager;
    }

}
