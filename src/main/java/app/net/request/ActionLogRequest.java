/*
 * Builds a one-off POST that reports a single user action. create stamps the caller's map with the
 * time, network type, a random id and the app version, flattens it with encodeParams into
 * backtick-separated key=value pairs, runs that text through LogEncoder and sends it as the
 * logdata parameter together with the common parameters. Every request reuses one lazily created
 * HttpClientWrapper held in a static field. The response is only logged, by the listener,
 * parseNetworkResponse and parseJson, and nothing is handed back to the caller.
 */
package app.net.request;

import android.text.TextUtils;
import android.util.Log;

import com.ixnobex.feature.network.okhttp.BaseAppRequest;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;
import com.ixnobex.feature.network.okhttp.NetCacheControl;
import com.ixnobex.feature.network.okhttp.OkHttpClientWrapperFactory;
import com.ixnobex.feature.network.okhttp.OkHttpRequest;

import app.net.host.HostUrls;
import app.storage.prefs.SystemInfo;
import app.util2.NetworkUtils;
import com.mobile.indiapp.common.NineAppsApplication;
import codec.LogEncoder;
import network.HttpClientWrapper;
import network.request.EncryptedJsonRequest;

import java.util.Map;
import java.util.UUID;

public class ActionLogRequest extends EncryptedJsonRequest {

    /**
     * Null until the first create call, which builds it from that call's builder; every later
     * create passes the same wrapper to its builder.
     */
    public static HttpClientWrapper httpClient;

    public ActionLogRequest(BaseAppRequest.Builder<String> builder) {
        super(builder);
    }

    /**
     * Writes into the passed map in place, overwriting any logtime, net, log_id, ver or verc
     * values it already held, so the map must be mutable.
     */
    public static ActionLogRequest create(Map<String, String> logData) {

        logData.put("action", logData.get("action"));

        logData.put("logtime", String.valueOf(System.currentTimeMillis()));
        logData.put("net", NetworkUtils.getNetworkType(NineAppsApplication.getContext()));
        logData.put("log_id", UUID.randomUUID().toString());
        logData.put("ver", SystemInfo.getVersionName(NineAppsApplication.getContext()));
        logData.put("verc", String.valueOf(SystemInfo.getVersionCode(NineAppsApplication.getContext())));

        // For a map holding action=open and net=wifi, the flattened text looks like
        // action=open`net=wifi|#| (pair order follows the map's iteration), and that whole string
        // is what LogEncoder receives.
        String logDataParams = LogEncoder.encode(encodeParams(logData));

        BaseAppRequest.Builder<String> builder = new BaseAppRequest.Builder<>();

        builder.postNeedGZip(true);
        if (httpClient == null) {
            httpClient = OkHttpClientWrapperFactory.getInstance().createClient(builder);
            httpClient.getClient().dispatcher();
        }
        builder.httpClientWrapper(httpClient);

        builder.serverUrl(HostUrls.getApi9AppsUrl()).suffixUrl("/api/nuggets/apps/send_action");
        builder.method(OkHttpRequest.Method.POST);

        builder.listener(new BaseRequestWrapper.ResponseListener<String>() {
            @Override
            public void onResponseSuccess(String response, Object extra, boolean isCache) {
                Log.d("ActionLog", "===api/nuggets/apps/send_action ==response:" + response);
            }

            @Override
            public void onResponseFailure(Exception exception, Object extra) {
                Log.d("ActionLog", "===api/nuggets/apps/send_action ==error:" + exception.getMessage());
            }
        });

        builder.needJsonParam(false);

        // common params
        Map<String, String> headers = getCommonParams();
        // The encoded log becomes one more entry in the common parameter map, so it goes out
        // alongside the shared parameters rather than on its own.
        headers.put("logdata", logDataParams);
        builder.params(headers);

        // No caching, so each action report goes to the server instead of being answered from a
        // stored response.
        builder.cache(NetCacheControl.newNoCache());

        return new ActionLogRequest(builder);
    }

    /**
     * Keeps only entries whose key and value are both non-null and non-empty (TextUtils.isEmpty),
     * ends each kept pair with a backtick, then drops the last backtick and appends the |#|
     * terminator. At least one pair must be kept, because the removal step assumes something was
     * appended. Example: {a=1, b=, c=3} gives a=1`c=3|#|.
     */
    public static String encodeParams(Map<String, String> logData) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : logData.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append("`");
            }
        }
        sb.deleteCharAt(sb.length() - 1);

        sb.append("|#|");
        return sb.toString();
    }

    @Override
    public Object parseJson(String data) {
        return logParsedData(data);
    }

    public String logParsedData(String data) {
        Log.d("ActionLog", "===api/nuggets/apps/send_action ==parseData data:" + data);
        return data;
    }

    @Override
    public String parseNetworkResponse(okhttp3.Response response) throws Exception {
        Log.d("ActionLog", "===api/nuggets/apps/send_action ==parseNetworkResponse response code:" + response.code());
        // Logs the HTTP status code first, then defers to the superclass and casts its result to
        // String.
        return (String) super.parseNetworkResponse(response);
    }
}
