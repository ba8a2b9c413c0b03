/*
 * Creates a new app album. create writes the chosen apps into a "pkgList" JSON body and puts the
 * session id, title and description into the request parameters, sent with method code 2 to the
 * UGC host. parseResponse reads data.newAlbumInfo into an AppAlbum. A parse failure, a missing
 * "data" object or missing album info each yield null.
 */
package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.AppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import okhttp3.Response;

public class CreateAlbumRequest extends CacheRequest {
    public CreateAlbumRequest(Builder builder) {
        super(builder);
    }

    public static CreateAlbumRequest create(
            String sessionId, String title, String description,
            List<AppInfo> list, BaseRequest.Callback callback) {

        JsonArray changeList = new JsonArray();
        // Every AppInfo in list must carry packageInfo, since the package name is read from it; an
        // empty list sends an empty pkgList.
        for (AppInfo app : list) {
            String appDesc = app.appDesc;

            JsonObject param = new JsonObject();
            param.addProperty("packageName", app.packageInfo.packageName);
            // The "desc" key is left out for apps with no description, rather than sent as an
            // empty string.
            if (!TextUtils.isEmpty(appDesc)) {
                param.addProperty("desc", appDesc);
            }
            changeList.add(param);
        }
        JsonObject params = new JsonObject();
        params.add("pkgList", changeList);
        // This JSON text becomes the body, while the map below goes as parameters, so title and
        // description are not part of the JSON.
        String jsonParameters = params.toString();

        Map<String, String> body = new HashMap<>();
        body.put("sessionId", sessionId);
        body.put("title", title);
        body.put("desc", description);

        CacheRequest.Builder builder = new CacheRequest.Builder<>();
        builder.setMethod(2);
        builder.setPath("/ugc/album/create");
        builder.setUgcHost(true);
        builder.setJsonBody(true);
        builder.setParams(body);
        builder.setBody(jsonParameters);
        builder.setCallback(callback);

        return new CreateAlbumRequest(builder);
    }

    @Override
    public AppAlbum parseResponse(Response responseBody, String response) throws Exception {
        AppAlbum appAlbum = null;
        try {
            // Any parse failure, including a malformed body, ends in the empty catch and returns
            // null.
            JsonElement jsonElement = jsonParser.parse(response);
            if (jsonElement != null) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                JsonObject data = jsonObject.getAsJsonObject("data");
                if (data == null) {
                    return null;
                }
                jsonObject = data.getAsJsonObject("newAlbumInfo");
                // A "data" object without "newAlbumInfo" gives null from Gson, the same result as
                // a failure.
                appAlbum = gson.fromJson(jsonObject, AppAlbum.class);
            }
        } catch (Exception e) {
        }
        return appAlbum;
    }
}
