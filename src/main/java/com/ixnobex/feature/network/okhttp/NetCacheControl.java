/*
 * Gathers cache directives through chained setters. Durations are stored as seconds, with -1
 * meaning unset, and build() copies only the directives that were set into an OkHttp CacheControl.
 */
package com.ixnobex.feature.network.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

/**
 * Holds the cache options for a request; build() turns them into the CacheControl that BaseAppRequest
 * stores as mCache.
 */
public class NetCacheControl {

    /**
     * Returns a builder whose only directive is no-cache, which makes sendRequest skip the app
     * cache.
     */
    public static Builder newNoCache() {
        return new Builder().noCache();
    }

    public static final class Builder {
        public boolean noCache;
        public boolean noStore;
        public boolean onlyIfCached;
        public boolean noTransform;
        /**
         * This flag is not part of CacheControl. BaseAppRequest reads it directly into
         * mNeedUpdateData.
         */
        public boolean needUpdate;
        /**
         * -1 means unset: build() leaves the directive out, and OkHttp's CacheControl then reports
         * -1 for it as well.
         */
        public int maxAgeSeconds = -1;
        public int maxStaleSeconds = -1;
        public int minFreshSeconds = -1;

        public Builder() {
        }

        public Builder noCache() {
            this.noCache = true;
            return this;
        }

        public Builder needUpdate() {
            this.needUpdate = true;
            return this;
        }

        public Builder noStore() {
            this.noStore = true;
            return this;
        }

        public Builder onlyIfCached() {
            this.onlyIfCached = true;
            return this;
        }

        public Builder noTransform() {
            this.noTransform = true;
            return this;
        }

        /**
         * Converts to whole seconds and clamps at Integer.MAX_VALUE. For example, maxAge(2, HOURS)
         * stores 7200 and maxAge(500, MILLISECONDS) stores 0. A negative value throws
         * IllegalArgumentException.
         */
        public Builder maxAge(int maxAge, TimeUnit timeUnit) {
            if(maxAge < 0) {
                throw new IllegalArgumentException("maxAge < 0: " + maxAge);
            } else {
                long maxAgeSecondsLong = timeUnit.toSeconds((long) maxAge);
                this.maxAgeSeconds = maxAgeSecondsLong > 2147483647L?Integer.MAX_VALUE:(int)maxAgeSecondsLong;
                return this;
            }
        }

        /**
         * Uses the same conversion, clamping and negative check as maxAge.
         */
        public Builder maxStale(int maxStale, TimeUnit timeUnit) {
            if(maxStale < 0) {
                throw new IllegalArgumentException("maxStale < 0: " + maxStale);
            } else {
                long maxStaleSecondsLong = timeUnit.toSeconds((long) maxStale);
                this.maxStaleSeconds = maxStaleSecondsLong > 2147483647L?Integer.MAX_VALUE:(int)maxStaleSecondsLong;
                return this;
            }
        }

        public Builder minFresh(int minFresh, TimeUnit timeUnit) {
            if(minFresh < 0) {
                throw new IllegalArgumentException("minFresh < 0: " + minFresh);
            } else {
                long minFreshSecondsLong = timeUnit.toSeconds((long) minFresh);
                this.minFreshSeconds = minFreshSecondsLong > 2147483647L?Integer.MAX_VALUE:(int)minFreshSecondsLong;
                return this;
            }
        }

        public CacheControl build() {
            final CacheControl.Builder builder = new CacheControl.Builder();
            if(this.noCache) {
                builder.noCache();
            }

            if(this.noStore) {
                builder.noStore();
            }

            if(this.maxAgeSeconds != -1) {
                builder.maxAge(this.maxAgeSeconds, TimeUnit.SECONDS);
            }

            if(this.maxStaleSeconds != -1) {
                builder.maxStale(this.maxStaleSeconds, TimeUnit.SECONDS);
            }

            if(this.minFreshSeconds != -1) {
                builder.minFresh(this.minFreshSeconds, TimeUnit.SECONDS);
            }

            if(this.onlyIfCached) {
                builder.onlyIfCached();
            }

            if(this.noTransform) {
                builder.noTransform();
            }

            return builder.build();
        }
    }
}
