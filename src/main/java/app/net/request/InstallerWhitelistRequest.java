/*
 * Downloads the installer whitelist and parses the data array into a list of
 * InstallerWhiteListItem. A non-empty list is also saved as raw JSON under
 * AppPrefKeys.installWhiteList. An empty or missing array never overwrites a whitelist saved
 * earlier.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.bean.InstallerWhiteListItem;
import com.mobile.indiapp.common.NineAppsApplication;

import app.core2.AppPrefKeys;
import app.net.BaseRequest;
import app.net.CacheRequest;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import java.util.List;

public class InstallerWhitelistRequest extends CacheRequest<List<InstallerWhiteListItem>> {

    public InstallerWhitelistRequest(Builder<List<InstallerWhiteListItem>> builder) {
        super(builder);
    }

    public static InstallerWhitelistRequest create(BaseRequest.Callback<List<InstallerWhiteListItem>> callback) {
        Builder<List<InstallerWhiteListItem>> builder = new Builder<>();
        builder.setMd5("/installer/whitelist");
        builder.setCallback(callback);
        return new InstallerWhitelistRequest(builder);
    }

    @Override
    public List<InstallerWhiteListItem> parseResponse(okhttp3.Response response, String responseText) throws Exception {
        LogUtils.logInfo(responseText);
        // parseJson's result is used without a check, so a body it cannot parse surfaces as an
        // exception on the next line rather than as a null result. No code field is read.
        JsonElement je = parseJson(responseText);
        JsonArray datas = je.getAsJsonObject().getAsJsonArray("data");
        if (datas != null) {
            List<InstallerWhiteListItem> whiteList = gson.fromJson(datas, new TypeToken<List<InstallerWhiteListItem>>() {
            }.getType());

            //有白名单数据,保存到缓存中
            if (ListUtils.isListNotEmpty(whiteList)) {
                PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(), AppPrefKeys.installWhiteList, gson.toJson(datas));
            }
            return whiteList;
        }

        return null;
    }
}
