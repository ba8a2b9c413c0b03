package app.player.exo;

import android.content.Context;
import android.net.Uri;

import app.util.DeviceMemory;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Log;

import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExoCacheManager {

    public static final String TAG = "l";

    public static Cache cache;
    public static File cacheDir;


    public static ExoCacheManager instance;


    /**
     * A null context leaves the static cacheDir as it was, so it stays null if no earlier instance
     * set it.
     */
    public ExoCacheManager(Context context) {
        if (context != null) {
            final String cacheDirParent = context.getApplicationContext().getCacheDir().getAbsolutePath();
            cacheDir = new File(cacheDirParent, "EXO_CACHE");
        }
    }

    /**
     * Only the first caller's context is used; once instance exists, later contexts are ignored.
     */
    public static ExoCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExoCacheManager.class) {
                if (instance == null) {
                    instance = new ExoCacheManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * The cache is built at most once, and only when no other cache holds cacheDir. Until then this
     * returns null, so callers must handle a missing cache.
     */
    public synchronized Cache getCache() {
        if (cache == null && !SimpleCache.isCacheFolderLocked(cacheDir)) {
            final long cacheMemory = calculateCacheSize();
            Log.d(TAG, "cacheMemory=" + cacheMemory);
            cache = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(cacheMemory));
        }
        return cache;
    }


    /**
     * 计算得到的设备缓存大小是可用内存的 10%, 可用内存超过1G时固定为256M
     * cacheSize = availMemory * 0.1
     */
    public final long calculateCacheSize() {
        long availableMemory = DeviceMemory.getAvailableMemory();
        Log.d(TAG, "availableMemory =" + availableMemory + " MB");
        float memoryRate = 0.1f;
        // availableMemory is in MB. For example, 512 MB is 536,870,912 bytes and gives a
        // 53,687,092-byte cache (float arithmetic), while 2048 MB is above 1 GB and gives 268,435,456 bytes. Exactly
        // 1024 MB is not above the limit, so it gives about 107 MB.
        float cacheSize = availableMemory * 1024 * 1024;
        if (cacheSize > 1024f * 1024f * 1024f) {//超过1个G就只要256M
            return 256 * 1024 * 1024;//256M 缓存
        }
        return (long) (cacheSize * memoryRate);
    }

    /**
     * 下载指定链接的数据, 是同步调用, 请放到子线程执行
     */
    public void preloadUrl(Context context, String url, long preloadSize, AtomicBoolean interruption) {
        // A size of zero or below means 10 MB (10,485,760 bytes).
        if (preloadSize <= 0) {
            preloadSize = 10 * 1024 * 1024;
        }

        DataSpec dataSpec = new DataSpec(Uri.parse(url), 0, preloadSize);
        DataSource.Factory dataSourceFactory = new CacheAwareMediaSourceFactory().createDefaultDataSourceFactory(context);
        ExoCacheManager cacheManager = ExoCacheManager.getInstance(context);
        Cache cache = cacheManager.getCache();

        // Runs on the calling thread. I/O and interruption errors are only printed, so the caller
        // gets no failure signal.
        try {
            final CacheWriter[] writer = new CacheWriter[1];
            writer[0] = new CacheWriter(new CacheDataSource(cache, dataSourceFactory.createDataSource()), dataSpec, null,
                    (requestLength, bytesCached, newBytesCached) -> {
                        if (interruption != null && interruption.get()) {
                            writer[0].cancel();
                        }
                    });
            writer[0].cache();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
