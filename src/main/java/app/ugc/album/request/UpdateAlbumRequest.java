/*
 * Saves edits to an existing album. create writes one "changeList" entry per app, holding package
 * name, description and status, as the JSON body. It puts album id, session id, title and
 * description into the parameters and sends them with method code 2 to the UGC host. parseResponse
 * logs the reply and maps data.newAlbumInfo to an AppAlbum. It returns null for an empty reply, a
 * missing "data" object or any parsing exception.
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
import app.util2.LogUtils;
import okhttp3.Response;

public class UpdateAlbumRequest extends CacheRequest {
    public static final String TAG = "d";

    public UpdateAlbumRequest(Builder builder) {
        super(builder);
    }

    public static UpdateAlbumRequest create(int albumId, String sessionId,
                                            String title, String description,
                                            List<AppInfo> list, BaseRequest.Callback callback) {
        JsonArray changeList = new JsonArray();
        for (AppInfo app : list) {
            String appDesc = app.appDesc;

            JsonObject param = new JsonObject();
            param.addProperty("packageName", app.getPackageName());
            // Unlike album creation, "desc" is always sent here. A missing description becomes "",
            // so an app with a null appDesc gives {"packageName":"x","desc":"","status":n}.
            if (TextUtils.isEmpty(appDesc)) {
                appDesc = "";
            }
            param.addProperty("desc", appDesc);
            // Added as a JSON number.
            param.addProperty("status", Integer.valueOf(app.status));
            changeList.add(param);
        }
        JsonObject params = new JsonObject();
        params.add("changeList", changeList);
        String jsonParameters = params.toString();

        // This map is separate from the JSON body: title and description go as request parameters,
        // not inside changeList.
        Map<String, String> body = new HashMap<>();
        body.put("albumId", String.valueOf(albumId));
        body.put("sessionId", sessionId);
        body.put("title", title);
        body.put("desc", description);

        CacheRequest.Builder builder = new CacheRequest.Builder<>();
        builder.setPath("/ugc/album/update");
        builder.setParams(body);
        builder.setMethod(2);
        builder.setBody(jsonParameters);
        builder.setUgcHost(true);
        builder.setJsonBody(true);
        builder.setCallback(callback);
        return new UpdateAlbumRequest(builder);
    }

    @Override
    public AppAlbum parseResponse(Response responseBody, String response) throws Exception {
        AppAlbum appAlbum = null;
        try{
            // Logged before the empty check, so empty replies are logged too.
            LogUtils.logInfo(TAG, response);
            if (TextUtils.isEmpty(response)) {
                return null;
            }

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
        }catch (Exception e){
        }
        return appAlbum;
    }
}
