package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.AlbumsStatusPushMsg;

import java.util.HashMap;
import java.util.Map;

import k.b0;
import k.d_2;

public class InteractiveStatRequest extends SignedRequest<AlbumsStatusPushMsg> {
    public InteractiveStatRequest(int method, String url, Callback<AlbumsStatusPushMsg> callback, d_2 format) {
        super(method, url, callback, format);
    }

    /**
     * Only uid is signed into the URL. The response uses cache control d_2.n.
     */
    public static InteractiveStatRequest create(Callback<AlbumsStatusPushMsg> callback, final String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);

        String url = buildSignedUrl("/ugc/user/interactiveStat", params);
        return new InteractiveStatRequest(1, url, callback, d_2.n);
    }

    @Override
    public AlbumsStatusPushMsg parseResponse(b0 responseBody, String response) throws Exception {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonObject data = jsonObject.getAsJsonObject("data");

        return gson.fromJson(data, AlbumsStatusPushMsg.class);
    }
}
