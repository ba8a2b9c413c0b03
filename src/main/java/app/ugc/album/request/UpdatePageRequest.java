/*
 * Loads the data for an album's edit page and returns the album header together with the listed
 * apps that are installed on the device. create sends the album and session ids as parameters to
 * the UGC host without setting a method. parseResponse walks data.appInfo and builds an AppInfo
 * for each entry. It keeps only those AppInstallHelper finds installed, then reads title, id and
 * description into an AppAlbum and pairs the two. Any exception, including a missing required
 * field, makes it return null.
 */
package app.ugc.album.request;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.AppInfo;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.AppInstallHelper;
import app.util2.LogUtils;
import okhttp3.Response;

public class UpdatePageRequest extends CacheRequest {
    public static final String TAG = "c";

    public UpdatePageRequest(Builder builder) {
        super(builder);
    }

    public static UpdatePageRequest create(int albumId, String sessionId, BaseRequest.Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));
        params.put("sessionId", sessionId);

        CacheRequest.Builder builder = new CacheRequest.Builder<>();
        builder.setPath("/ugc/album/updatePage");
        builder.setParams(params);
        builder.setUgcHost(true);
        builder.setCallback(callback);
        return new UpdatePageRequest(builder);
    }


    @Override
    public Pair<AppAlbum, List<AppInfo>> parseResponse(Response responseBody, String response) throws Exception {
        try {
            LogUtils.logInfo(TAG, response);
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            JsonElement jsonElement = jsonParser.parse(response);
            if (jsonElement != null) {
                JsonObject data = jsonElement.getAsJsonObject().getAsJsonObject("data");
                // "data" must be present; if it is missing, this call throws and the catch returns
                // null.
                JsonArray pkgList = data.getAsJsonArray("appInfo");
                // Starts with capacity 1 and grows as installed apps are added; it stays empty
                // when "appInfo" is missing or empty.
                List<AppInfo> list = new ArrayList<>(1);
                if (pkgList != null && pkgList.size() > 0) {
                    JsonObject jsonApp;
                    for (int i = 0; i < pkgList.size(); i++) {
                        jsonApp = pkgList.get(i).getAsJsonObject();
                        AppInfo info = new AppInfo();

                        // Absent keys and JSON null values are both skipped, leaving the field
                        // unset.
                        if (jsonApp.get("packageName") != null && !(jsonApp.get("packageName") instanceof JsonNull)) {
                            info.packageName = jsonApp.get("packageName").getAsString();
                        }
                        if (jsonApp.get("desc") != null && !(jsonApp.get("desc") instanceof JsonNull)) {
                            info.appDesc = jsonApp.get("desc").getAsString();
                        }

                        // An entry is kept only when this lookup returns package info. For
                        // example, three listed apps with one installed give a one-element list.
                        info.packageInfo = AppInstallHelper.getInstalledPackageInfo(NineAppsApplication.getContext(),
                                info.packageName);
                        if (info.packageInfo != null) {
                            list.add(info);
                        }
                    }
                }

                AppAlbum album = new AppAlbum();
                // Unlike the per-app fields, title, id and desc are required. A missing or JSON
                // null value throws, and the whole result becomes null even if apps were parsed.
                album.title = data.get("title").getAsString();
                album.id = data.get("id").getAsInt();
                album.description = data.get("desc").getAsString();
                return new Pair<>(album, list);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
