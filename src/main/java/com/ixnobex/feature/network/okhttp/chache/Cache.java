package com.ixnobex.feature.network.okhttp.chache;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public interface Cache {
    Entry get(String requestUrl);

    void remove(String requestUrl);

    class Entry {
        /**
         * The data returned from cache.
         */
        public byte[] data;
        public InputStream inputStream;
        public long size;

        /**
         * ETag for cache coherence.
         */
        public String etag;

        /**
         * Date of this response as reported by the server.
         */
        public long serverDate;

        /**
         * TTL for this record.
         */
        public long ttl;

        /**
         * Soft TTL for this record.
         */
        public long softTtl;

        /**
         * Response headers.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * True if the entry is expired.
         */
        public boolean isExpired(long maxStale) {
            // Expired once more than maxStale ms have passed since serverDate. For example,
            // serverDate 1000 with maxStale 500 is expired from 1501 on.
            return this.serverDate + maxStale < System.currentTimeMillis();
        }

        /**
         * True if a refresh is needed from the original data source.
         */
        public boolean refreshNeeded() {
            // softTtl is an absolute time in ms, unlike maxStale, which is added to serverDate. At
            // exactly softTtl this is still false.
            return this.softTtl < System.currentTimeMillis();
        }

        public boolean isTTL() {
            // True while ttl, an absolute time in ms, has not passed, with ttl itself counting as
            // live.
            return ttl >= System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "data length=" + data +
                    ", etag='" + etag + '\'' +
                    ", serverDate=" + serverDate +
                    ", ttl=" + ttl +
                    ", softTtl=" + softTtl +
                    ", responseHeaders=" + responseHeaders +
                    '}';
        }
    }
}
