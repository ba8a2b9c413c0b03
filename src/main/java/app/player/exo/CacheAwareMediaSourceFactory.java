/*
 * Builds ExoPlayer media sources for a URI and decides whether their bytes go through the shared
 * ExoCacheManager cache. createMediaSource checks the URI with isCacheable, then buildMediaSource
 * stores the URI, makes a data source factory, and registers this object as the callback of an
 * EncryptExtractorsFactory given to a CacheableMediaSource builder. isEncrypted later reads the
 * stored uri and the httpDataSourceFactory made by createDefaultDataSourceFactory, so a build must
 * set both before the extractors call back. Local playback is wrapped in a LoopingMediaSource.
 */
package app.player.exo;

import android.content.Context;
import android.net.Uri;

import app.video.player.MediaPlayer;
import app.util.DeviceMemory;
import app.storage.prefs.SystemInfo;
import app.encrypt.index.EncryptIndexReader;

import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.ixnobex.library.encrypt.EncryptIndex;

public class CacheAwareMediaSourceFactory implements EncryptExtractorsFactory.EncryptCallback {

    public static final String TAG = "n";
    public Uri uri;
    public HttpDataSourceFactory httpDataSourceFactory;
    public MediaPlayer.EncryptIndexListener indexListener;
    public TransferListener transferListener;

    /**
     * 推断url的类型
     */
    public static int inferContentType(Uri uri) {
        return Util.inferContentType(uri);
    }

    public MediaSource createMediaSource(final Context context, final Uri url) {
        // Defaults to non-local playback, so the returned source is not looped.
        return createMediaSource(context, url, false);
    }

    public MediaSource createMediaSource(final Context context, final Uri url, boolean isLocal) {
        boolean cacheable = isCacheable(url);
        Log.d(TAG, "cacheEnable=" + cacheable);
        return buildMediaSource(context, url, cacheable, isLocal);
    }

    public MediaSource buildMediaSource(Context context, Uri uri, boolean cacheEnable, boolean isLocal) {
        if (context == null || uri == null) {
            throw new NullPointerException("Context or Uri is null...");
        }
        // Stored before the extractors factory receives this callback, because isEncrypted() reads it to
        // skip URIs that are not network URIs.
        this.uri = uri;
        int type = inferContentType(uri);
        DataSource.Factory dataSourceFactory = createDataSourceFactory(context.getApplicationContext(), cacheEnable);
        CacheableMediaSource.Builder builder = new CacheableMediaSource.Builder(dataSourceFactory);
        EncryptExtractorsFactory extractorsFactory = new EncryptExtractorsFactory();
        extractorsFactory.setEncryptCallback(this);
        builder.setExtractorsFactory(extractorsFactory);
        MediaSource mediaSource = builder.createMediaSource(uri);
        // Local playback loops the source; remote sources are returned as built.
        MediaSource value = isLocal ? new LoopingMediaSource(mediaSource) : mediaSource;
        return value;
    }

    /**
     * 如果允许缓存且cache可用, 那么创建cache datasource, 使用cache.
     * 否则创建普通的datasource
     */
    public final DataSource.Factory createDataSourceFactory(Context context, boolean cacheEnable) {
        // A cache-backed factory is returned only when caching is allowed and the manager yields a
        // cache; getCache gives null while another cache holds the folder, and then the plain
        // factory is used.
        if (cacheEnable) {
            ExoCacheManager cacheManager = ExoCacheManager.getInstance(context);
            Cache cache = cacheManager.getCache();
            if (cache != null) {
                return new CacheDataSourceFactory(cache,
                        createDefaultDataSourceFactory(context), 2);
            }
        }
        return createDefaultDataSourceFactory(context);
    }

    /**
     * 创建默认的datasource
     */
    public DataSource.Factory createDefaultDataSourceFactory(Context context) {
        // Each call replaces httpDataSourceFactory, so isEncrypted() reads the index from the most recently
        // made factory.
        String userAgent = SystemInfo.getUserAgent();
        // 连接与读取超时均为8000毫秒
        httpDataSourceFactory = new HttpDataSourceFactory(userAgent, null,
                8000,
                8000,
                true /* allowCrossProtocolRedirects */);
        // transferListener is whatever setTransferListener stored before this call and may be
        // null.
        return new DefaultDataSourceFactory(context, transferListener, httpDataSourceFactory);
    }

    /**
     * 判断给定的url 是否允许缓存
     */
    public final boolean isCacheable(final Uri url) {
        if (url == null) {
            return false;
        }
        String scheme = url.getScheme();
        if (scheme == null) {
            return false;
        }
        String urlString = url.toString();
        if (urlString.startsWith("http://127.0.0.1")) {
            return false;
        }
        return DeviceMemory.isNetworkScheme(scheme);
    }

    /**
     * 是否是加密的url链接, 是则读取加密索引并通知监听者
     */
    @Override
    public boolean isEncrypted(String contentId, long length) {
        //并不是URL Scheme,跳过
        if (null != uri
                && !DeviceMemory.isNetworkScheme(uri.getScheme())) {
            return false;
        }
        // The last 12 characters of the content id name the index file, so ids need at least 13
        // characters; for a 20-character id that is the substring from index 8. A found index file
        // makes this return true even when no index is read or no listener is set.
        if (contentId != null
                && contentId.length() > 12
                && EncryptIndexReader.hasIndexFile(contentId.substring(contentId.length() - 12))) {
            EncryptIndex index = httpDataSourceFactory.getEncryptIndex(length);
            if (index != null && indexListener != null) {
                indexListener.onEncryptIndex(index);
            }
            return true;
        }
        return false;
    }

    public void setIndexListener(MediaPlayer.EncryptIndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public void setTransferListener(TransferListener transferListener) {
        this.transferListener = transferListener;
    }

}
