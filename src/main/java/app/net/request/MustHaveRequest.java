/*
 * Requests must-have data for the caller's md5 path and deserializes the data object into
 * MustHaveBean. create sends a list flag and v=2 as headers. parseResponse returns null when the
 * reply has no data object.
 */
package app.net.request;

import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.musthave.bean.MustHaveBean;

import java.util.HashMap;

import app.net.BaseRequest;
import app.net.CacheRequest;

public class MustHaveRequest extends CacheRequest<MustHaveBean> {

    public MustHaveRequest(CacheRequest.Builder<MustHaveBean> builder) {
        super(builder);
    }

    @Override
    public MustHaveBean parseResponse(okhttp3.Response responseBody, String respContent) throws Exception {
        // Expects an object root; getAsJsonObject("data") gives null when the key is absent.
        JsonObject dataJo = parseJson(respContent).getAsJsonObject().getAsJsonObject("data");
        if (dataJo == null) {
            return null;
        }
        return gson.fromJson(dataJo, MustHaveBean.class);
    }

    /**
     * The md5 value is used as given. A raw Builder is used, so the callback's type is not checked
     * against MustHaveBean here.
     */
    public static MustHaveRequest create(String md5, final int language, final int country, BaseRequest.Callback<MustHaveBean> callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("fieldFlag", "list");
        headers.put("v", String.valueOf(2));
        CacheRequest.Builder builder = new CacheRequest.Builder()
                .setMd5(md5)
                .setHeaders(headers)
                .setCallback(callback);
        return new MustHaveRequest(builder);
    }
}
