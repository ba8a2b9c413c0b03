/*
 * Asks the server for the publish status of one or more packages and keeps a local copy of the
 * answer in PublishStatusStore. create wraps each package name in a {"packageName": ...} object
 * inside "pkgNameList" and sends it as a JSON body with method code 2, skipping the HTTP cache.
 * parseResponse sets or clears the store's sync flag from the HTTP status. It then adds stored
 * published packages that the reply leaves out, saves the merged list and returns it. Any
 * exception while parsing is swallowed and gives null.
 */
package app.ugc.album.request;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Collections;
import java.util.List;

import app.album.local.PublishStatusStore;
import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.LogUtils;
import okhttp3.Response;
import okhttp3.CacheControl;

public class CheckPublishStatusRequest extends CacheRequest {
    public static final String TAG = "g";

    public CheckPublishStatusRequest(Builder builder) {
        super(builder);
    }

    public static CheckPublishStatusRequest create(String packageName, BaseRequest.Callback callback) {
        // Single-package form; it builds the same body with one entry.
        return create(Collections.singletonList(packageName), callback);
    }

    public static CheckPublishStatusRequest create(List<String> packageNames, BaseRequest.Callback callback) {
        // Entries follow the order of the input list, and duplicates are sent as given.
        JsonArray changeList = new JsonArray();
        for (String packageName : packageNames) {
            JsonObject param = new JsonObject();
            param.addProperty("packageName", packageName);
            changeList.add(param);
        }
        JsonObject params = new JsonObject();
        params.add("pkgNameList", changeList);
        String jsonParameters = params.toString();

        Builder builder = new Builder<>();
        builder.setPath("/checkPublishStatus");
        builder.setMethod(2);
        builder.setBody(jsonParameters);
        builder.setJsonBody(true);
        // FORCE_NETWORK makes OkHttp skip any cached reply, so the status comes from the server.
        builder.setCacheControl(CacheControl.FORCE_NETWORK);
        builder.setCallback(callback);
        return new CheckPublishStatusRequest(builder);
    }

    @Override
    public Object parseResponse(Response responseBody, String response) throws Exception {
        try {
            LogUtils.logInfo(TAG, response);
            // Failed check: clear the flag and report nothing
            if (TextUtils.isEmpty(response) || responseBody.code() != 200) {
                PublishStatusStore.getInstance().removeSyncFlag(NineAppsApplication.getContext());
                return null;
            }

            // Reached only for a 200 reply. The flag is saved before the body is parsed, so a 200
            // reply whose body then fails to parse still leaves the flag set.
            if (responseBody.code() == 200) {
                PublishStatusStore.getInstance().saveSyncFlag(NineAppsApplication.getContext());
            }

            JsonElement jsonElement = jsonParser.parse(response);
            if (jsonElement != null) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                JsonObject data = jsonObject.getAsJsonObject("data");

                // A reply without "data" returns null but keeps the sync flag saved above.
                if (data == null) {
                    return null;
                }
                JsonArray pkgPublishStatus = data.getAsJsonArray("pkgPublishStatus");
                // The stored status is updated only by a non-empty list. An empty or missing
                // list keeps the old stored value but is still returned.
                if (pkgPublishStatus != null && pkgPublishStatus.size() > 0) {
                    // a check of some packages (one install) keeps the stored ones it does not name
                    String named = pkgPublishStatus.toString();
                    // Each stored name is searched for, in quotes, anywhere in the reply's JSON
                    // text. For example, stored "com.a" is absent from
                    // [{"packageName":"com.b","status":0}], so {"packageName":"com.a","status":1}
                    // is appended.
                    for (String kept : PublishStatusStore.getInstance().loadPublishedPackages(NineAppsApplication.getContext())) {
                        if (!named.contains("\"" + kept + "\"")) {
                            JsonObject status = new JsonObject();
                            status.addProperty("packageName", kept);
                            status.addProperty("status", 1);
                            pkgPublishStatus.add(status);
                        }
                    }
                    PublishStatusStore.getInstance().savePublishStatus(NineAppsApplication.getContext(), pkgPublishStatus.toString());
                }
                // This is the same array the loop appended to, so callers see the added entries as
                // well as the server's.
                return pkgPublishStatus;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
