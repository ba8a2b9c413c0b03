/*
 * Fetches a timed dialog configuration from the portal host. Signed parameters go in the URL, and
 * the cache is bypassed. parseConfig stores the reply's code in responseCode, returns null for
 * code 10102 and otherwise maps the data object to TimingDialogConfig.
 */
package app.net.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.bean.TimingDialogConfig;

import java.util.HashMap;

import app.net.BaseRequest;
import app.net.RequestParams2;
import app.net.host.HostConfig;
import app.util2.UrlBuilder;
import okhttp3.Response;
import okhttp3.CacheControl;

public class TimingDialogRequest extends BaseRequest {

    /**
     * Starts at 200 and changes only when a parsed reply carries a code, so it is meaningful after
     * parseResponse has run.
     */
    public int responseCode = 200;


    public TimingDialogRequest(int method, String originUrl, Callback defaultCallback) {
        super(method, originUrl, defaultCallback);
    }

    @Override
    public Object parseResponse(Response rawResponseBody, String respString) throws Exception {
        return parseConfig(jsonParser, gson, respString);
    }

    public int getResponseCode() {
        return responseCode;
    }

	public static TimingDialogRequest create(Callback callback) {
        HashMap originParams = new HashMap<>();
        // addSignedParams receives the empty map, and its result is copied back into that map
        // before the URL is built.
        originParams.putAll(RequestParams2.addSignedParams(originParams));
        final TimingDialogRequest request = new TimingDialogRequest(1, UrlBuilder.buildUrl(HostConfig.getPortalHost()
                + "/fansFestival/tipPop", originParams), callback);
        // FORCE_NETWORK tells OkHttp to skip any cached response and always go to the server.
        request.cacheControl = CacheControl.FORCE_NETWORK;
        return request;
    }

	public final TimingDialogConfig parseConfig(JsonParser parser, Gson gson, String jsonRes) {
        JsonObject dataJson = parser.parse(jsonRes).getAsJsonObject();

        if (dataJson != null && dataJson.has("code")) {
            responseCode = dataJson.get("code").getAsInt();

            if (responseCode == 10102) {
                return null;
            }
        }

        JsonObject jsonObject = dataJson.getAsJsonObject("data");
        TimingDialogConfig timingDialogConfig = gson.fromJson(jsonObject, TimingDialogConfig.class);
        return timingDialogConfig;
    }

}
