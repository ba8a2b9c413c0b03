/*
 * Configures a request through a Builder and fixes its URL and body when constructed. The
 * constructor builds the query URL from the builder's host, path and params plus the shared base
 * parameters; for kind 2 it then encodes the body once, hashes it and rebuilds the URL with gzip,
 * encryption type, body hash and logger parameters. Other kinds carry over the clear-cache flag
 * instead. getBody caches the encoded bytes, so the body sent is the one that was hashed.
 * parseResponse here returns null, so replies succeed with a null result unless it is overridden.
 */
package app.net;

import app.net.host.HostConfig;
import app.util2.GzipUtil;
import app.util2.Hashes;
import app.util2.InstallJsonUtils;
import app.util2.LogUtils;

import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Response;

public class CacheRequest<T> extends BaseRequest<T> {

    public final static String TAG = CacheRequest.class.getSimpleName();

    public String content;
    public boolean encrypt;
    /**
     * Holds the builder's md5, which setPath also writes, so it is the URL path;
     * HttpManager.clearCache removes cache entries whose URL contains it.
     */
    public String md5 = null;
    /**
     * Filled once by getBody and reused by every later call.
     */
    public byte[] contentBytes = null;
    public String encryptType = "AES";
    /**
     * True when content is longer than 1000 characters; the body is then gzipped and the URL
     * carries gzip=2.
     */
    public boolean compress = false;
    /**
     * Hex md5 of the encoded body, sent as the postMd5 parameter.
     */
    public String contentText = null;
    public String loggerName = null;

    public CacheRequest(Builder builder) {
        // The builder's url serves as the host and its md5 as the path; an empty host falls back
        // to the API host.
        super(Builder.getMethod(builder), RequestParams2.buildUrl(Builder.getUrl(builder),
                Builder.getMd5(builder), Builder.getHeaders(builder)),
                Builder.getHttpManager(builder), Builder.getCallback(builder));

        content = Builder.getContent(builder);
        encrypt = Builder.isEncrypt(builder);
        // A 1001-character body gives true, a 1000-character one false.
        compress = RequestParams2.isLongContent(content);
        this.md5 = Builder.getMd5(builder);
        this.cacheControl = Builder.getCacheControl(builder);
        this.encryptType = Builder.getEncryptType(builder);
        Builder.isLogEnabled(builder);
        this.loggerName = Builder.getLoggerName(builder);
        // Must be set before getBody runs below, since send reads bodyType when it attaches the
        // bytes.
        if (builder.jsonBody) {
            this.bodyType = JSON_TYPE;
        }
        if (2 == super.kind) {
            // Encoding here, before hashing, makes the hashed bytes exactly the ones send
            // attaches.
            contentBytes = getBody();
            if (contentBytes != null) {
                contentText = Hashes.md5Hex(contentBytes);
            }
            // Replaces the URL built in the super call, using the same host, path and params plus
            // the body flags.
            super.url = RequestParams2.buildEncryptedUrl(
                    Builder.getUrl(builder), Builder.getMd5(builder), Builder.getHeaders(builder),
                    compress, encrypt, encryptType, contentText, loggerName);

        } else {
            // Only non-body kinds take the clear-cache flag; for kind 2 it stays false.
            this.clearCache = Builder.isClearCache(builder);
        }
        // Asks for gzip replies, which parseBody unzips by checking Content-Encoding.
        addParams(RequestParams2.getGzipHeaders());
    }

    /**
     * A null content gives null, so no body is attached; otherwise the platform-default bytes,
     * gzipped when compress is set.
     */
    public static byte[] toBytes(String content, boolean compress, boolean encrypt, String encryptType) {
        byte[] data = (content != null ? content.getBytes() : null);
        if (compress && content != null) {
            data = GzipUtil.compress(data);
        }
        return data;
    }

    @Override
    public byte[] getBody() {
        if (contentBytes != null) {
            return contentBytes;
        }
        contentBytes = toBytes(content, compress, encrypt, encryptType);
        return contentBytes;
    }
    public String getMd5() {
        return md5;
    }
    /**
     * Parses a JSON string into a tree and applies the batch id from commonParams; a parse error
     * is logged and null returned.
     */
    public JsonElement parseJson(String json) {
        JsonElement element = null;
        try {
            element = jsonParser.parse(json);
            InstallJsonUtils.applyBatchId(element, commonParams);
        } catch (RuntimeException e) {
            LogUtils.logDebug(TAG, "Parse json element error, url: " + url + ", exception: " + e.getMessage());
        }

        return element;
    }


    @Override
    public T parseResponse(Response response, String text) throws Exception {
        return null;
    }

    /**
     * Defaults: method 1, so no body is sent, encryption type AES, and the shared HttpManager
     * captured when the builder is made.
     */
    public static class Builder<T> {
        public int method = 1;
        public String url;
        public String md5 = null;
        public String content;
        public boolean encrypt;
        public String encryptType = "AES";
        public CacheControl cacheControl;
        public Callback<T> callback;
        public boolean clearCache = false;
        public HttpManager httpManager = HttpClientProvider.getInstance().getManager();
        public String loggerName;
        public boolean logEnabled;
        public Map<String, String> headers;
        public boolean jsonBody;

        public Builder() {
        }

        /**
         * Static getters the CacheRequest constructor reads the settings through.
         */
        public static int getMethod(Builder builder) {
            return builder.method;
        }

        public static String getUrl(Builder builder) {
            return builder.url;
        }

        public static boolean isLogEnabled(Builder builder) {
            return builder.logEnabled;
        }

        public static String getLoggerName(Builder builder) {
            return builder.loggerName;
        }

        public static boolean isClearCache(Builder builder) {
            return builder.clearCache;
        }

        public static String getMd5(Builder builder) {
            return builder.md5;
        }

        public static Map getHeaders(Builder builder) {
            return builder.headers;
        }

        public static HttpManager getHttpManager(Builder builder) {
            return builder.httpManager;
        }

        public static Callback getCallback(Builder builder) {
            return builder.callback;
        }

        public static String getContent(Builder builder) {
            return builder.content;
        }

        public static boolean isEncrypt(Builder builder) {
            return builder.encrypt;
        }

        public static CacheControl getCacheControl(Builder builder) {
            return builder.cacheControl;
        }

        public static String getEncryptType(Builder builder) {
            return builder.encryptType;
        }

        /**
         * Each setter returns this so calls can be chained before new CacheRequest(builder).
         */
        public Builder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder<T> setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder<T> setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder<T> setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder<T> setCacheControl(CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public Builder<T> setClearCache(boolean clearCache) {
            this.clearCache = clearCache;
            return this;
        }

        public Builder<T> setCallback(Callback<T> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The path goes where setMd5 puts it: it is appended to the host.
         */
        public Builder<T> setPath(String path) {
            return setMd5(path);
        }

        /**
         * The params go into the URL, as setHeaders' map does.
         */
        public Builder<T> setParams(Map<String, String> params) {
            return setHeaders(params);
        }

        public Builder<T> setBody(String body) {
            return setContent(body);
        }

        /**
         * The album (ugc) paths are served by the API host, as SignedRequest's are.
         */
        public Builder<T> setUgcHost(boolean ugcHost) {
            // Overwrites any url set earlier, and a later setUrl overwrites this; false leaves url
            // unchanged.
            if (ugcHost) {
                this.url = HostConfig.getApiHost();
            }
            return this;
        }

        /**
         * The body is sent typed application/json instead of text/html.
         */
        public Builder<T> setJsonBody(boolean jsonBody) {
            this.jsonBody = jsonBody;
            return this;
        }
    }
}
