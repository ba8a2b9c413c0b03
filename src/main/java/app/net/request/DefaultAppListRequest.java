/*
 * Requests the app list for a fixed source id of "6151" with type "app" and cache clearing turned
 * on. It maps "data.apps" to AppDetails and returns whatever AppInstallHelper.removeInstalledApp
 * gives back for that list.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.AppDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;

public class DefaultAppListRequest extends CacheRequest<List<AppDetails>> {

    public final static String TAG = DefaultAppListRequest.class.getSimpleName();

    public DefaultAppListRequest(Builder builder) {
        super(builder);
    }

    /**
     * 创建请求
     */
    public static DefaultAppListRequest create(BaseRequest.Callback<List<AppDetails>> callback) {

        Map<String, String> headers = new HashMap<>();
        // Uses the same path and header names as AppListBySourceRequest, but with the source id
        // fixed and no size header.
        headers.put("sourceId", "6151");
        headers.put("type", "app");
        Builder<List<AppDetails>> builder = new Builder<>();
        builder.setHeaders(headers);

        builder.setClearCache(true);
        builder.setMd5("/app.listBySourceId");

        builder.setCallback(callback);
        return new DefaultAppListRequest(builder);
    }


    /**
     * 解析数据
     */
    @Override
    public List<AppDetails> parseResponse(okhttp3.Response response, String content) {
        LogUtils.logVerbose(TAG, content);
        // Unlike AppListBySourceRequest, parse failures are not caught here; they propagate to the
        // caller of parseResponse.
        JsonObject jsonObject = parseJson(content).getAsJsonObject();
        JsonObject dataObject = jsonObject.getAsJsonObject("data");
        JsonArray dataList = dataObject.getAsJsonArray("apps");
        List<AppDetails> appDetailsList =
                JsonHelper.fromJson(dataList, new TypeToken<List<AppDetails>>() {
                }.getType());

        return AppInstallHelper.removeInstalledApp(appDetailsList);
    }
}
