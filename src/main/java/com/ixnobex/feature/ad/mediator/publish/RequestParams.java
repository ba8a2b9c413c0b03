/*
 * Holds the caller's parameters for one ad load and a builder that assembles them.
 */
package com.ixnobex.feature.ad.mediator.publish;

import java.util.HashMap;
import java.util.Map;

/**
 * Caller parameters of one ad load: extra request fields and whether video ads are wanted.
 */
public class RequestParams {
    public Map<String, String> requestMap;
    public boolean supportVideo;

    public Map<String, String> getRequestMap() {
        return requestMap;
    }

    public boolean isSupportVideo() {
        return supportVideo;
    }

    public static class Builder {
        public Map<String, String> requestMap = new HashMap<>();
        public boolean supportVideo;

        /**
         * A repeated key replaces the earlier value.
         */
        public Builder addRequestMap(String key, String value) {
            requestMap.put(key, value);
            return this;
        }

        public Builder setSupportVideo(boolean supportVideo) {
            this.supportVideo = supportVideo;
            return this;
        }

        public RequestParams build() {
            RequestParams params = new RequestParams();
            // The builder's map is copied, so later addRequestMap calls on the same builder leave
            // params that were already built unchanged, and one builder can make several
            // instances.
            params.requestMap = new HashMap<>(requestMap);
            params.supportVideo = supportVideo;
            return params;
        }
    }
}
