/*
 * Wraps one ProgressiveMediaSource, built from a caller's data source factory and extractors
 * factory, in a CompositeMediaSource. Preparation registers that child, its timeline updates are
 * republished as this source's own, and period creation and release go straight to it. The Builder
 * gathers the parameters and serves one source: once createMediaSource has run,
 * setExtractorsFactory fails its state check.
 */
package app.player.exo;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;

/**
 * 通过传入的DataSource工厂加载资源的MediaSource,
 * 启用缓存时传入的是{@link com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory}。
 */
@Deprecated
public final class CacheableMediaSource extends CompositeMediaSource<Void> {

    public final ProgressiveMediaSource mediaSource;
    public MediaPeriod mediaPeriod;

    @Deprecated
    public static final class Builder {
        public final DataSource.Factory dataSourceFactory;
        public ExtractorsFactory extractorsFactory;
        public String customCacheKey;
        public LoadErrorHandlingPolicy loadErrorPolicy;
        public int bufferSize;
        public Object tag;
        public boolean built;

        public Builder(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
            loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
            // Defaults are the default load error policy and 1,048,576 bytes (1 MiB) as the
            // interval at which the child's loading checks whether to continue; customCacheKey and
            // tag stay null, as the builder has no setters for them.
            bufferSize = 1024 * 1024;
        }

        public Builder setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            Assertions.checkState(!built);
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
            // Without setExtractorsFactory, a DefaultExtractorsFactory is used.
            if (extractorsFactory == null) {
                extractorsFactory = new DefaultExtractorsFactory();
            }
            return new CacheableMediaSource(uri, dataSourceFactory, extractorsFactory, loadErrorPolicy, customCacheKey,
                    bufferSize, tag);
        }
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        // The null id fits the Void child id type; after preparation the child's timelines arrive
        // in onChildSourceInfoRefreshed.
        prepareChildSource(null, mediaSource);
    }

    public CacheableMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                LoadErrorHandlingPolicy loadErrorPolicy, String customCacheKey, int bufferSize, Object tag) {
        // The child has DRM disabled; every other setting comes from the builder's values.
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setDrmSessionManager(DrmSessionManager.DRM_UNSUPPORTED).setLoadErrorHandlingPolicy(loadErrorPolicy)
                .setCustomCacheKey(customCacheKey).setContinueLoadingCheckIntervalBytes(bufferSize).setTag(tag)
                .createMediaSource(uri);
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaItem getMediaItem() {
        // The media item is the child's, built from the uri given to the constructor.
        return mediaSource.getMediaItem();
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        // Only the most recently created period is kept in mediaPeriod; releasePeriod does not
        // clear it.
        mediaPeriod = mediaSource.createPeriod(id, allocator, startPositionUs);
        return mediaPeriod;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod);
    }


}
