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

import k.a0;
import k.b0;
import k.d_2;
import k.e_2;
import k.s;
import k.v;
import k.z;

import trace.TraceLogger;

/**
 * Results reach callback2 only through callback.post, never by a direct call on the network
 * thread.
 */
public abstract class BaseRequest<T> extends BaseRequest2 {

    public static final v HTML_TYPE = v.b("text/html; charset=utf-8");
    public final JsonParser jsonParser = new JsonParser();

    public final Callback<T> callback2;
    public Gson gson;
    public z request;
    public d_2 cacheControl;
    public CommonParams commonParams = new CommonParams();
    public boolean executing;
    public boolean clearCache;

    static {
        v.b("application/json; charset=utf-8");
    }

    public BaseRequest(int kind, String url, Callback<T> callback) {
        this(kind, url, HttpClientProvider.getInstance().getManager(), callback);
    }

    public BaseRequest(int kind, String url, HttpManager httpManager, Callback<T> callback) {
        super(kind, url, httpManager);
        this.callback2 = callback;
        initGson();
    }

    public static Callback getCallback(BaseRequest baseRequest) {
        return baseRequest.callback2;
    }

    /**
     * Falls back to UTF-8 when headers are missing, Content-Type is empty, or parsing it throws.
     */
    public static String getCharset(b0 body) {
        String charset = "UTF-8";
        s headers = body.v();
        if (headers != null) {
            String contentType = headers.a("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                try {
                    charset = v.b(contentType).a().name();
                } catch (Exception e) {
                }
            }
        }
        return charset;
    }

    /**
     * All creators share this request's commonParams, so values added to it later are seen during
     * deserialization. commonParams is initialized as a field before the constructor calls this.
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
     * Returns null when building or enqueueing throws. In that case failure has already been
     * dispatched with a null exception.
     */
    public e_2 send() {
        e_2 c = null;
        TraceLogger.getInstance().log("BaseRequestWrapper -> sendRequest -> " + url);
        LogUtils.logInfo("getUrl--" + url);
        // The cache is cleared before the call is built, so matching cached entries are gone
        // before this call is made.
        if (clearCache) {
            callback.clearCache(self);
        }
        try {
            z.a_2 rb = new z.a_2();
            rb.b(url);
            rb.a(self);
            byte[] b = getBody();
            // Only kind 2 attaches a body, typed text/html. A null body sends none.
            if (2 == kind) {
                if (b != null) {
                    rb.a(a0.create(HTML_TYPE, b));
                }
            }
            s headers = buildHeaders();
            if (headers != null) {
                rb.a(headers);
            }
            if (cacheControl != null) {
                rb.a(cacheControl);
            }
            request = rb.a();
            c = callback.newCall(request, this);
            // Set only after the call was created without throwing.
            executing = true;
        } catch (Exception ex) {
            LogUtils.logDebug(String.format("%s %s %s", "fail", ex, url));
            onFailure(null, null);
        }
        return c;
    }

    @Override
    public void onFailure(e_2 call, IOException e) {
        dispatchFailure(e, false);
        executing = false;
    }

    @Override
    public void onResponse(e_2 call, b0 response) throws IOException {
        // Computed before parsing so that failure paths can report it too.
        boolean fromCache = (response.s() != null);
        try {
            if (response.w()) {
                T obj = parseBody(response);
                dispatchSuccess(fromCache, obj);
            } else {
                dispatchFailure(new IOException("Unexpected code " + response), fromCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logInfo("network response exception=" + e.getMessage());
            dispatchFailure(e, fromCache);
        } finally {
            // Runs on success, failure and exception alike, so executing is cleared on every path.
            response.q().close();
            executing = false;
        }
    }

    public void setUrl(String newUrl) {
        url = newUrl;
    }

    /**
     * Null or empty maps are ignored. Entries overwrite existing headers with the same key.
     */
    public void addParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            headers.putAll(params);
        }
    }

    public void setCacheControl(d_2 cacheControl) {
        this.cacheControl = cacheControl;
    }

    public final void dispatchSuccess(final boolean fromCache, final T obj) {
        // Reported on every success, even when no callback is set.
        DownloadStatReporter.reportRequestStatistic(request.h().c(), "net_fail", true, fromCache, "success");
        if (this.callback2 != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    BaseRequest.getCallback(BaseRequest.this).onResponseSuccess(obj, self, fromCache);
                }
            });
        }
    }

    /**
     * The exception may be null when called from send's failure path.
     */
    public final void dispatchFailure(final Exception exception, final boolean fromCache) {
        LogUtils.logVerbose("dispatchFailure", exception);
        if (this.callback2 != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    BaseRequest.getCallback(BaseRequest.this).onResponseFailure(exception, self);
                }
            });
        }
    }

    /**
     * Returns null for a null response, failed gzip inflation, null data, or an OutOfMemoryError
     * while decoding or parsing.
     */
    public T parseBody(final b0 responseBody) throws Exception {
        if (responseBody != null && responseBody.q() != null) {
            byte[] data = null;
            if ("gzip".equals(responseBody.v().a("Content-Encoding"))) {
                data = GzipUtil.decompress(responseBody.q().r());
                if (data == null) {
                    return null;
                }
            }
            else {
                data = responseBody.q().r();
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

    public abstract T parseResponse(b0 response, String text) throws Exception;

    /**
     * requestId receives the request's self field.
     */
    public interface Callback<T> {
        void onResponseSuccess(T obj, Object requestId, boolean fromCache);

        void onResponseFailure(Exception exception, Object requestId);
    }
}
