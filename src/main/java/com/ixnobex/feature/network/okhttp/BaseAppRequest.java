/*
 * Builds a configured HTTP request from a fluent Builder. The constructor copies the builder's
 * method, client wrapper, listener, cache settings and flags into the BaseRequestWrapper fields,
 * merges the params through CommonConfig.buildParams, then derives the url and adds the common
 * headers. For methods other than POST, the params go through the configured ParamFilter chain and
 * are appended to the url. A POST body can be supplied as mStrBody. getBody turns it into bytes on
 * first use, optionally gzipped and passed through encrypt, and keeps the result in mBodyData.
 */
package com.ixnobex.feature.network.okhttp;

import network.CommonConfig;
import network.HttpClientWrapper;
import network.ParamFilter;
import app.util2.GzipUtil;

import com.ixnobex.feature.network.NetworkManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseAppRequest<T> extends BaseRequestWrapper<T> {

    public String mSuffixUrl = null;

    /**
     * Holds the result of getBody. Once it is non-null it is returned as is, so later changes to
     * mStrBody or to the zip and encrypt flags are not applied.
     */
    public byte[] mBodyData = null;

    public String mStrBody;

    public boolean mPostNeedZip = false;

    public boolean mNeedEncrypt;

    public static class Builder<T> {

        /**
         * Defaults to GET; method() replaces it with an OkHttpRequest.Method constant.
         */
        public int method = OkHttpRequest.Method.GET;

        public String serverUrl = "";

        public String suffixUrl = "";

        public Map<String,String> params;

        public NetCacheControl.Builder cache;

        public boolean postNeedGZip;

        public boolean clearCache = false;

        public boolean encrypt;

        public HttpClientWrapper okHttpClientWrapper;

        public ResponseListener<T> listener;

        public boolean needJsonParam;

        public Builder() {
            // Starts from the shared wrapper of the factory singleton; httpClientWrapper() can
            // replace it before build.
            this.okHttpClientWrapper = OkHttpClientWrapperFactory.getInstance().getClientWrapper();
        }

        public Builder<T> method(int method) {
            this.method = method;
            return this;
        }

        public Builder<T> serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder<T> suffixUrl(String suffix) {
            this.suffixUrl = suffix;
            return this;
        }

        public Builder<T> params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder<T> cache(NetCacheControl.Builder builder) {
            this.cache = builder;
            return this;
        }

        public Builder<T> postNeedGZip(boolean postNeedGZip) {
            this.postNeedGZip = postNeedGZip;
            return this;
        }

        public Builder<T> clearCache(boolean clearCache) {
            this.clearCache = clearCache;
            return this;
        }

        public Builder listener(ResponseListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> httpClientWrapper(HttpClientWrapper httpClientWrapper) {
            this.okHttpClientWrapper = httpClientWrapper;
            return this;
        }

        public Builder<T> encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder<T> needJsonParam(boolean needJsonParam) {
            this.needJsonParam = needJsonParam;
            return  this;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

    }

    public BaseAppRequest(Builder<T> builder) {
        // The url is passed empty here and assigned below, after allParams is set, because
        // buildRequestUrl reads both method and allParams.
        super(builder.method, "", builder.okHttpClientWrapper, builder.listener);
        // builder.cache must be set before construction, since both build() and needUpdate are
        // read from it without a null check.
        this.mCache = builder.cache.build();
        this.mClearCache = builder.clearCache;
        this.mNeedUpdateData = builder.cache.needUpdate;
        this.allParams = CommonConfig.buildParams(builder.params, builder.needJsonParam);
        this.mNeedEncrypt = builder.encrypt;
        this.mPostNeedZip = builder.postNeedGZip;
        this.url = buildRequestUrl(builder);
        this.addHeaders(CommonConfig.getHeaders());
    }

    public String buildRequestUrl(Builder<T> builder) {
        String url;
        // method 2 sends the params as a form body, so they stay out of the url
        if (OkHttpRequest.Method.POST == method) {
            url = CommonConfig.buildUrl(builder.serverUrl, builder.suffixUrl);
        } else {
            Map<String, String> paramsCopy = new HashMap<>(allParams);
            // The filters run in list order on a copy, so allParams keeps the unfiltered values.
            // The first filter that returns true ends the loop, and the filters after it are
            // skipped.
            List<ParamFilter> filters = NetworkManager.getConfig().getParamsPostProcessors();
            String baseUrl = CommonConfig.buildUrl(builder.serverUrl, builder.suffixUrl);
            Iterator<ParamFilter> itr = filters.iterator();
            while (itr.hasNext()) {
                ParamFilter filter = itr.next();
                if (filter.filter(baseUrl, paramsCopy)) {
                    break;
                }
            }
            url = CommonConfig.buildUrl(builder.serverUrl, builder.suffixUrl, paramsCopy);
        }
        return url;
    }

    /**
     * Returns null when params is null. Otherwise the string is encoded with the platform default
     * charset, gzipped if needZip, and then passed to encrypt if needEncrypt, so encrypt sees the
     * compressed bytes.
     */
    public byte[] genPostBodyDataByStr(String params, boolean needZip, boolean needEncrypt) {

        byte[] bodyData = null;
        if(params != null) {
            bodyData = params.getBytes();
        }
        if (needZip && params != null) {
            bodyData = GzipUtil.compress(bodyData);
        }

        if (needEncrypt) {
            if (bodyData != null) {
                bodyData = encrypt(bodyData);
            }
        }
        return bodyData;
    }

    /**
     * Returns the bytes unchanged. It is the hook that genPostBodyDataByStr calls when encryption
     * is requested, and a subclass can override it.
     */
    public byte[] encrypt(byte[] bodyData) {
        return bodyData;
    }

    public byte[] getBody() {
        if (mBodyData != null) {
            return mBodyData;
        }
        mBodyData = genPostBodyDataByStr(mStrBody, mPostNeedZip, mNeedEncrypt);
        return mBodyData;
    }

    public int getMethod() {
        return method;
    }

    public String getSuffixUrl() {
        return mSuffixUrl;
    }

    public boolean isPostNeedZip() {
        return this.mPostNeedZip;
    }
}
