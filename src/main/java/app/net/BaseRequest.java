/*
 * Sends one HTTP call through OkHttp and turns its reply into a typed result for a caller's
 * callback. send builds the OkHttp request from the url, body, headers and cache settings held
 * here and in the superclass, then passes this object to callback.newCall as the listener, so the
 * reply comes back through onResponse or onFailure. onResponse reads, unzips and decodes the body
 * in parseBody, hands the text to the subclass's parseResponse, and routes the outcome to
 * dispatchSuccess or dispatchFailure. The executing flag is true from a successful send until the
 * reply or failure has been handled.
 */
package app.net;

import android.text.TextUtils;

import app.json.creator.AppDetailsCreator;
import app.json.creator.ContentCardCreator;
import app.json.creator.DiscoverBannerCreator;
import app.json.creator.HomeFloatViewCreator;
import app.stat.report.DownloadStatReporter;
import app.util2.GzipUtil;
import app.util2.LogUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.CommonParams;
import com.mobile.indiapp.bean.ContentCard;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.mobile.indiapp.bean.HomeFloatView;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import trace.TraceLogger;

/**
 * Results reach resultCallback only through callback.post, never by a direct call on the network
 * thread.
 */
public abstract class BaseRequest<T> extends BaseRequest2 {

    /**
     * Default body type; a subclass switches bodyType to JSON_TYPE when it wants a JSON body, as
     * CacheRequest does.
     */
    public static final MediaType HTML_TYPE = MediaType.parse("text/html; charset=utf-8");
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Kept for subclasses that parse into a JSON tree, as CacheRequest.parseJson does.
     */
    public final JsonParser jsonParser = new JsonParser();

    /**
     * May be null; then both dispatch methods post nothing and the outcome is only logged.
     */
    public final Callback<T> resultCallback;
    public Gson gson;
    /**
     * Set by send; dispatchSuccess reads its encoded path for the request statistic.
     */
    public Request request;
    /**
     * Applied to the OkHttp request only when non-null, for example CacheControl.FORCE_CACHE to
     * answer from the disk cache alone.
     */
    public CacheControl cacheControl;
    /**
     * Created by the field initializer before the constructor body runs, so initGson can hand this
     * one object to all four creators.
     */
    public CommonParams commonParams = new CommonParams();
    public boolean executing;
    /**
     * When true, send asks callback to drop matching cache entries before it builds the request.
     */
    public boolean clearCache;
    public MediaType bodyType = HTML_TYPE;

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Uses the process-wide HttpManager from HttpClientProvider.
     */
    public BaseRequest(int kind, String url, Callback<T> callback) {
        this(kind, url, HttpClientProvider.getInstance().getManager(), callback);
    }

    public BaseRequest(int kind, String url, HttpManager httpManager, Callback<T> callback) {
        super(kind, url, httpManager);
        this.resultCallback = callback;
        initGson();
    }

    /**
     * Static accessor the posted runnables use to reach resultCallback when they run.
     */
    public static Callback getCallback(BaseRequest baseRequest) {
        return baseRequest.resultCallback;
    }

    /**
     * Takes the charset from the Content-Type header, else UTF-8. For "application/json;
     * charset=iso-8859-1" it returns "ISO-8859-1"; for "text/html", charset() gives null, the
     * exception is swallowed and "UTF-8" is kept.
     */
    public static String getCharset(Response body) {
        String charset = "UTF-8";
        Headers headers = body.headers();
        if (headers != null) {
            String contentType = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                try {
                    charset = MediaType.parse(contentType).charset().name();
                } catch (Exception e) {
                }
            }
        }
        return charset;
    }

    /**
     * Builds the Gson used by subclasses, with one creator for each of the four bean types, all
     * sharing this request's commonParams.
     */
    public final void initGson() {
        GsonBuilder gb = new GsonBuilder();
        AppDetailsCreator appDetailsCreator = new AppDetailsCreator(commonParams);
        DiscoverBannerCreator discoverBannerCreator = new DiscoverBannerCreator(commonParams);
        HomeFloatViewCreator homeFloatViewCreator = new HomeFloatViewCreator(commonParams);
        ContentCardCreator contentCardCreator = new ContentCardCreator(commonParams);
        gb.registerTypeAdapter(AppDetails.class, appDetailsCreator);
        gb.registerTypeAdapter(DiscoverBanner.class, discoverBannerCreator);
        gb.registerTypeAdapter(HomeFloatView.class, homeFloatViewCreator);
        gb.registerTypeAdapter(ContentCard.class, contentCardCreator);
        gson = gb.create();
    }

    public boolean isExecuting() {
        return executing;
    }

    /**
     * Returns the enqueued Call, or null when building the request threw.
     */
    public Call send() {
        Call c = null;
        TraceLogger.getInstance().log("BaseRequestWrapper -> sendRequest -> " + url);
        LogUtils.logInfo("getUrl--" + url);
        // Clearing runs before the new request exists, so this call can't be answered from the
        // entries being removed.
        if (clearCache) {
            callback.clearCache(self);
        }
        try {
            Request.Builder rb = new Request.Builder();
            rb.url(url);
            // HttpManager.callsOf, cancel and isRequestRunning find calls by this tag.
            rb.tag(self);
            byte[] b = getBody();
            // Only kind 2 attaches a body, typed text/html unless a JSON body was asked for. A null
            // body sends none.
            if (2 == kind) {
                if (b != null) {
                    rb.post(RequestBody.create(bodyType, b));
                }
            }
            Headers headers = buildHeaders();
            if (headers != null) {
                rb.headers(headers);
            }
            if (cacheControl != null) {
                rb.cacheControl(cacheControl);
            }
            request = rb.build();
            // This object is handed over as the OkHttp listener, so the reply returns through
            // onResponse or onFailure.
            c = callback.newCall(request, this);
            // Set only after newCall returned without throwing.
            executing = true;
        } catch (Exception ex) {
            LogUtils.logDebug(String.format("%s %s %s", "fail", ex, url));
            onFailure(null, null);
        }
        return c;
    }

    /**
     * Builds the call and sends it, like send().
     */
    public Call build() {
        return send();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        dispatchFailure(e, false);
        executing = false;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // OkHttp sets cacheResponse when the reply, or its validation, came from the disk cache.
        boolean fromCache = (response.cacheResponse() != null);
        try {
            // isSuccessful covers codes 200 to 299; any other code becomes an IOException naming
            // the response.
            if (response.isSuccessful()) {
                T result = parseBody(response);
                dispatchSuccess(fromCache, result);
            } else {
                dispatchFailure(new IOException("Unexpected code " + response), fromCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logInfo("network response exception=" + e.getMessage());
            dispatchFailure(e, fromCache);
        } finally {
            // The body is closed and executing cleared on every path, including failures.
            response.body().close();
            executing = false;
        }
    }

    /**
     * Takes effect on the next send, which reads url afresh.
     */
    public void setUrl(String newUrl) {
        url = newUrl;
    }

    /**
     * A null or empty map is ignored; otherwise entries overwrite same-named keys in the
     * superclass's headers map.
     */
    public void addParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            headers.putAll(params);
        }
    }

    public void setCacheControl(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }

    /**
     * A null result is still a success, for example when parseBody returned null.
     */
    public final void dispatchSuccess(final boolean fromCache, final T result) {
        DownloadStatReporter.reportRequestStatistic(request.url().encodedPath(), "net_fail", true, fromCache, "success");
        if (this.resultCallback != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    BaseRequest.getCallback(BaseRequest.this).onResponseSuccess(result, self, fromCache);
                }
            });
        }
    }

    /**
     * Logs even when there is no callback; the exception may be null when send itself failed.
     */
    public final void dispatchFailure(final Exception exception, final boolean fromCache) {
        LogUtils.logVerbose("dispatchFailure", exception);
        if (this.resultCallback != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    BaseRequest.getCallback(BaseRequest.this).onResponseFailure(exception, self);
                }
            });
        }
    }

    /**
     * Returns null for a missing response or body, for a gzip body that fails to decompress, and
     * when decoding the text runs out of memory.
     */
    public T parseBody(final Response responseBody) throws Exception {
        if (responseBody != null && responseBody.body() != null) {
            byte[] data = null;
            // OkHttp only unzips transparently when it added Accept-Encoding itself, so a gzip
            // body may arrive still compressed and is decompressed here.
            if ("gzip".equals(responseBody.headers().get("Content-Encoding"))) {
                data = GzipUtil.decompress(responseBody.body().bytes());
                if (data == null) {
                    return null;
                }
            }
            else {
                data = responseBody.body().bytes();
            }
            if (data != null){
                try {
                    String text = new String(data, getCharset(responseBody));
                    return parseResponse(responseBody, text);
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Turns the decoded body text into the result; anything it throws becomes a failure in
     * onResponse.
     */
    public abstract T parseResponse(Response response, String text) throws Exception;

    /**
     * requestId receives the self object passed by the dispatch methods.
     */
    public interface Callback<T> {
        void onResponseSuccess(T result, Object requestId, boolean fromCache);

        void onResponseFailure(Exception exception, Object requestId);
    }
}
