/*
 * Builds and parses the request for one app's details. createWithPriority puts the app id and the
 * device uid from SystemInfo into headers, formats a per-app path and stores appId on the request.
 * parseResponse turns the "data" object into an AppDetailBean and returns it only when isValid
 * passes; otherwise it cancels this request through the shared client manager.
 */
package app.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.AppDetailBean;

import java.util.HashMap;

import app.net.CacheRequest;
import app.net.HttpClientProvider;
import app.storage.prefs.SystemInfo;

public class AppDetailRequest extends CacheRequest<AppDetailBean> {

    /**
     * Set only by createWithPriority after construction, so a request built directly through the
     * constructor leaves it null.
     */
    public String appId;

    public AppDetailRequest(CacheRequest.Builder builder) {
        super(builder);
    }

    @Override
    public AppDetailBean parseResponse(okhttp3.Response response, String content) throws Exception {
        JsonObject jsonObject = parseJson(content).getAsJsonObject(); // 1.解析json对象
        JsonObject dataObject = jsonObject.getAsJsonObject("data"); // 2.获取到data对象
        if (dataObject == null)
            return null;

        // An invalid bean and a mapping exception both cancel this request through the shared
        // manager. The invalid case then returns null, while the exception is rethrown.
        try {
            AppDetailBean appDetailBean = JsonHelper.fromJson(dataObject, AppDetailBean.class);
            if (!isValid(appDetailBean)) {
                HttpClientProvider.getInstance().getManager().cancel(this);
                return null;
            } else {
                return appDetailBean;
            }
        } catch (Exception e) {
            HttpClientProvider.getInstance().getManager().cancel(this);
            throw e;
        }
    }

    /**
     * True only when the bean, its app, the package name and the download address are all present
     * and non-empty. For example, an app with a package name but a download address of "" fails.
     */
    public final boolean isValid(AppDetailBean appDetailBean) {
        return !(appDetailBean == null || appDetailBean.getApp() == null
                || TextUtils.isEmpty(appDetailBean.getApp().getPackageName())
                || TextUtils.isEmpty(appDetailBean.getApp().getDownloadAddress()));
    }

    public static AppDetailRequest create(Context context, String appId, Callback<AppDetailBean> callback) {
        return createWithPriority(context, appId, null, callback);
    }

    public static AppDetailRequest createWithPriority(Context context, String appId, okhttp3.CacheControl priority, Callback<AppDetailBean> callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("app_id", appId);
        headers.put("sid", SystemInfo.getUid(context));

        // For appId "123" the path becomes "/v3/app/123.json".
        String path = String.format("/v3/app/%s.json", appId);

        Builder<AppDetailBean> builder = new Builder<>();
        builder.setMd5(path);
        builder.setHeaders(headers);
        builder.setCallback(callback);
        builder.setCacheControl(priority);

        AppDetailRequest request = new AppDetailRequest(builder);
        request.appId = appId;
        return request;
    }
}
