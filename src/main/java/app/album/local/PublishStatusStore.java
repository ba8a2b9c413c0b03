/*
 * Caches server publish-status results and the time of the last successful check in the
 * check_publish_status preferences file. syncIfNeeded sends a CheckPublishStatusRequest for
 * installed packages once six hours have passed since the stored check time, and
 * loadPublishedPackages reads the saved status JSON back.
 */
package app.album.local;

import android.content.Context;
import android.content.SharedPreferences;

import app.ugc.album.request.CheckPublishStatusRequest;
import app.storage.prefs.PackageUtils;
import app.util2.LogUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.List;

public class PublishStatusStore {

    private PublishStatusStore() {

    }

    public static PublishStatusStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The string is stored as given; loadPublishedPackages expects a JSON array of objects with
     * status and packageName.
     */
    public void savePublishStatus(Context context, String data) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("pre_key_publish_status", data);
        editor.apply();
    }

    /**
     * Keeps names whose status is 1:
     * [{"packageName":"a","status":1},{"packageName":"b","status":0}] gives [a]. Empty or invalid
     * text gives an empty list, and a bad element stops the scan but keeps the names found before
     * it.
     */
    public List<String> loadPublishedPackages(Context context) {
        List<String> packages = new ArrayList<>();
        try {
            String statusList = getPrefs(context).getString("pre_key_publish_status", "");
            JsonParser jsonParser = new JsonParser();
            JsonArray prefArray = jsonParser.parse(statusList).getAsJsonArray();
            for (int i = 0, len = prefArray.size(); i < len; i++) {
                JsonObject status = prefArray.get(i).getAsJsonObject();
                if (status.get("status").getAsInt() == 1) {
                    packages.add(status.get("packageName").getAsString());
                }
            }

        } catch (Exception e) {
            //ignored
        }
        return packages;
    }

    public final SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("check_publish_status", Context.MODE_PRIVATE);
    }

    public boolean isSyncSuccessful(Context context) {

        LogUtils.logVerbose("isSuccessSync yes");
        return getPrefs(context).getLong("pre_key_check_suc_time", 0) > 0;
    }

    /**
     * Six hours is 21600000 ms; with no stored time the difference is the whole epoch time, so it
     * returns true, and a clock set before the stored time returns false.
     */
    public boolean isTimeToSync(Context context) {
        long now = System.currentTimeMillis();
        long lastSyncTimeStamp = getPrefs(context).getLong("pre_key_check_suc_time", 0);
        if (now - lastSyncTimeStamp >= 6 * 60 * 60 * 1000) {
            LogUtils.logVerbose("isTimeToSync yes");
            return true;
        }
        return false;
    }

    /**
     * Without the timestamp, isTimeToSync returns true and isSyncSuccessful returns false.
     */
    public void removeSyncFlag(Context context) {
        LogUtils.logVerbose("removeSyncFlag sync success fail");
        getPrefs(context).edit().remove("pre_key_check_suc_time").apply();
    }

    public void saveSyncFlag(Context context) {
        getPrefs(context).edit().putLong("pre_key_check_suc_time", System.currentTimeMillis()).apply();
        LogUtils.logVerbose("saveSyncFlag yes");
    }

    /**
     * This method records no check time; until saveSyncFlag runs, each call in an open window
     * sends another request, and that request is given no callback here.
     */
    public void syncIfNeeded(Context context) {
        if (PublishStatusStore.getInstance().isTimeToSync(context)) {
            List<String> packageNames = PackageUtils.getInstalledPackageNames(NineAppsApplication.getInstance(), false);
            if(packageNames!=null){
                CheckPublishStatusRequest.create(packageNames, null).send();
            }
        }
    }

    public static class InstanceHolder {

        public static PublishStatusStore instance = new PublishStatusStore();

        public static PublishStatusStore getInstance() {
            return instance;
        }
    }

}
