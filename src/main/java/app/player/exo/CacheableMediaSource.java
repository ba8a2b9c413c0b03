package app.player.exo;

import android.net.Uri;

import c.h.a.c.h1.c0;
import c.h.a.c.h1.o_2;
import c.h.a.c.h1.w;
import c.h.a.c.h1.x;
import c.h.a.c.h1.z;
import c.h.a.c.k1.n_2;
import c.h.a.c.k1.s;
import c.h.a.c.v0;

/**
 * 通过传入的DataSource工厂加载资源的MediaSource,
 * 启用缓存时传入的是{@link CacheDataSourceFactory}。
 */
@Deprecated
public final class CacheableMediaSource extends o_2<Void> {

    public final c0 mediaSource;
    public w mediaPeriod;

    @Deprecated
    public static final class Builder implements z {
        public final n_2.a_2 dataSourceFactory;
        public c.h.a.c.c1.k_2 extractorsFactory;
        public String customCacheKey;
        public s loadErrorPolicy;
        public int bufferSize;
        public Object tag;
        public boolean built;

        public Builder(n_2.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
            loadErrorPolicy = new DefaultLoadErrorPolicy();
            // The default buffer size is 1 MB (1,048,576 bytes).
            bufferSize = 1024 * 1024;
        }

        public Builder setExtractorsFactory(c.h.a.c.c1.k_2 extractorsFactory) {
            // createMediaSource sets built, so extractor changes must come before it.
            c.h.a.c.l1.e_2.b(!built);
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        /**
         * Returns a new {@link CacheableMediaSource} using the current parameters.
         *
         * @param uri The {@link Uri}.
         * @return The newly built {@link CacheableMediaSource}.
         */
        public CacheableMediaSource createMediaSource(Uri uri) {
            built = true;
            // Without setExtractorsFactory, a default c.h.a.c.c1.e_2 is used.
            if (extractorsFactory == null) {
                extractorsFactory = new c.h.a.c.c1.e_2();
            }
            return new CacheableMediaSource(uri, dataSourceFactory, extractorsFactory, loadErrorPolicy, customCacheKey,
                    bufferSize, tag);
        }
    }

    @Override
    public void a(c.h.a.c.k1.w mediaTransferListener) {
        // The superclass gets the listener first; only then is the wrapped source registered, with
        // a null id.
        super.a(mediaTransferListener);
        a(null, mediaSource);
    }

    public CacheableMediaSource(Uri uri, n_2.a_2 dataSourceFactory, c.h.a.c.c1.k_2 extractorsFactory,
                                s loadErrorPolicy, String customCacheKey, int bufferSize, Object tag) {
        mediaSource = new c0(uri, dataSourceFactory, extractorsFactory, c.h.a.c.b1.j_2.a(), loadErrorPolicy,
                customCacheKey, bufferSize, tag);
    }

    @Override
    public void b(Void id, x mediaSource, v0 timeline) {
        // The wrapped source's timeline is passed on unchanged.
        a(timeline);
    }

    @Override
    public w a(x.a_2 id, c.h.a.c.k1.h_2 allocator, long startPositionUs) {
        // Only the latest period is kept in mediaPeriod, and an earlier one is overwritten.
        mediaPeriod = mediaSource.a(id, allocator, startPositionUs);
        return mediaPeriod;
    }

    @Override
    public void a(w mediaPeriod) {
        mediaSource.a(mediaPeriod);
    }


}
