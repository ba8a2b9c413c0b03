package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.AlbumInfoPack;

import java.util.HashMap;
import java.util.Map;

import k.b0;
import k.d_2;

public class PopularAlbumsRequest extends SignedRequest<AlbumInfoPack> {
    public int page;

    public PopularAlbumsRequest(int method, String url, Callback<AlbumInfoPack> callback, d_2 format) {
        super(method, url, callback, format);
    }

    /**
     * Asks for ten albums per page. support set to true gives cache control d_2.n, and false
     * leaves it null.
     */
    public static PopularAlbumsRequest create(boolean support, Callback<AlbumInfoPack> callback, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", "10");

        String url = buildSignedUrl("/ugc/album/popular", params);
        PopularAlbumsRequest request = new PopularAlbumsRequest(1, url, callback,
                support ? d_2.n : null);
        // The page number is copied onto the request as it was sent.
        request.page = page;
        return request;
    }

    @Override
    public AlbumInfoPack parseResponse(b0 responseBody, String response) throws Exception {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonObject data = jsonObject.getAsJsonObject("data");

        return gson.fromJson(data, AlbumInfoPack.class);
    }
}
