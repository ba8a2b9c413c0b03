/*
 * Carries the settings for one playback: url list, request headers, start position, player type,
 * buffer size, container view, listener and a few labels. Builder gathers values through its
 * setters, and build copies them into a new MediaParams through the static setters.
 * MediaManager.init then reads them through the getters. Only references are copied, so the url
 * array, header map and listener are shared with the builder rather than duplicated.
 */
package app.player;

import android.view.ViewGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class MediaParams {
    public static final Companion companion = new Companion(null);
    public int bufferSize;
    public ViewGroup container;
    public Map<String, String> headers;
    /**
     * The builder has no looping field, so build leaves this at false.
     */
    public boolean looping;
    public MediaEventListener listener;
    /**
     * The default is an empty array, so getMediaUrls returns an array even when no urls were
     * given.
     */
    public String[] mediaUrls = new String[0];
    public int playerType;
    public String sourceKey;
    public int startPosition;
    public String title;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Each build call returns a new MediaParams, so one builder can produce several. headers,
     * sourceKey and title have no setter here; build reads them from the public fields, which
     * default to null.
     */
    public static final class Builder {
        public int bufferSize;
        public ViewGroup container;
        public Map<String, String> headers;
        public MediaEventListener listener;
        public String[] mediaUrls = new String[0];
        public int playerType;
        public String sourceKey;
        public int startPosition;
        public String title;

        public Builder() {
        }

        public final void setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
        }

        public final void setContainer(ViewGroup container) {
            this.container = container;
        }

        public final void setListener(MediaEventListener listener) {
            this.listener = listener;
        }

        /**
         * Null is rejected by the Kotlin parameter check; an empty array is accepted.
         */
        public final void setMediaUrls(String[] mediaUrls) {
            Intrinsics.checkParameterIsNotNull(mediaUrls, "<set-?>");
            this.mediaUrls = mediaUrls;
        }

        /**
         * When left unset, playerType and bufferSize stay 0 and reach createPlayer as 0.
         */
        public final void setPlayerType(int playerType) {
            this.playerType = playerType;
        }

        /**
         * Defaults to 0; MediaManager passes it to play.
         */
        public final void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        /**
         * Copies all nine builder fields into the new object, including the listener that
         * MediaManager uses for its forwarded callbacks.
         */
        public final MediaParams build() {
            MediaParams mediaParams = new MediaParams();
            MediaParams.setMediaUrls(mediaParams, this.mediaUrls);
            MediaParams.setPlayerType(mediaParams, this.playerType);
            MediaParams.setListener(mediaParams, this.listener);
            MediaParams.setHeaders(mediaParams, this.headers);
            MediaParams.setStartPosition(mediaParams, this.startPosition);
            MediaParams.setContainer(mediaParams, this.container);
            MediaParams.setSourceKey(mediaParams, this.sourceKey);
            MediaParams.setTitle(mediaParams, this.title);
            MediaParams.setBufferSize(mediaParams, this.bufferSize);
            return mediaParams;
        }
    }

    public final int getBufferSize() {
        return this.bufferSize;
    }

    public final ViewGroup getContainer() {
        return this.container;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final boolean getLooping() {
        return this.looping;
    }

    public final MediaEventListener getListener() {
        return this.listener;
    }

    public final String[] getMediaUrls() {
        return this.mediaUrls;
    }

    public final int getPlayerType() {
        return this.playerType;
    }

    public final int getStartPosition() {
        return this.startPosition;
    }

    /**
     * These static setters take the target as their first argument and, unlike
     * Builder.setMediaUrls, run no null check.
     */
    public static final void setBufferSize(MediaParams params, int bufferSize) {
        params.bufferSize = bufferSize;
    }

    public static final void setContainer(MediaParams params, ViewGroup container) {
        params.container = container;
    }

    public static final void setHeaders(MediaParams params, Map headers) {
        params.headers = headers;
    }

    public static final void setListener(MediaParams params, MediaEventListener listener) {
        params.listener = listener;
    }

    public static final void setMediaUrls(MediaParams params, String[] mediaUrls) {
        params.mediaUrls = mediaUrls;
    }

    public static final void setPlayerType(MediaParams params, int playerType) {
        params.playerType = playerType;
    }

    public static final void setSourceKey(MediaParams params, String sourceKey) {
        params.sourceKey = sourceKey;
    }

    public static final void setStartPosition(MediaParams params, int startPosition) {
        params.startPosition = startPosition;
    }

    public static final void setTitle(MediaParams params, String title) {
        params.title = title;
    }

    public MediaParams() {
    }
}
