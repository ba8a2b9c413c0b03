/*
 * Keeps album drafts for the signed-in user as one JSON document in a per-user SharedPreferences
 * file, under key pre_key_draft with the shape {"isDraft": [entry, ...]}. Each entry holds the
 * serialized album, its apps as pkg and desc pairs, the draft id as key, and an app count.
 * saveDraft appends an entry, removeDraft drops one by id, loadDrafts lists albums newest first,
 * and loadDraftApps rebuilds one draft's apps. Each of these re-reads the stored JSON through
 * getDraftJson and catches its own errors.
 */
package app.album.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util2.AppInstallHelper;
import app.util2.LogUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.AppInfo;
import com.mobile.indiapp.biz.album.bean.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DraftStore {

    private DraftStore() {

    }

    public static DraftStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Saving the same draftId twice adds a second entry instead of replacing the first. A null
     * appInfoList throws in the loop below, so nothing is stored.
     */
    public void saveDraft(Context context, AppAlbum album, List<AppInfo> appInfoList) {
        SharedPreferences prefs = null;
        try {
            prefs = getDraftPrefs(context);
            Gson gson = new Gson();
            // Converting the album to a JSON tree nests it as an object rather than as an escaped
            // string.
            JsonElement albumJson = new JsonParser().parse(gson.toJson(album));
            JsonArray appArray = new JsonArray();
            for (AppInfo draftInfo : appInfoList) {
                JsonObject appJson = new JsonObject();
                appJson.addProperty("pkg", draftInfo.getPackageName());
                appJson.addProperty("desc", draftInfo.getAppDesc());
                appArray.add(appJson);
            }

            JsonObject itemJson = new JsonObject();
            itemJson.add("album", albumJson);
            itemJson.add("appinfo", appArray);
            itemJson.addProperty("key", album.draftId);
            itemJson.addProperty("appcount", appInfoList == null ? 0 : appInfoList.size());

            JsonObject draftJson = getDraftJson(context);
            // A missing or non-array isDraft, as in a fresh empty document, starts a new
            // one-element array.
            if (draftJson.get("isDraft") instanceof JsonArray) {
                JsonArray draftArray = draftJson.get("isDraft").getAsJsonArray();
                draftArray.add(itemJson);
            } else {
                JsonArray draftArray = new JsonArray();
                draftArray.add(itemJson);
                draftJson.add("isDraft", draftArray);
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pre_key_draft", draftJson.toString());
            // The compat helper applies the edit without blocking on the disk write.
            androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);

        } catch (Exception e) {
            // A failure leaves the stored draft list for this user as it was.
            LogUtils.logVerbose("save draft failed");
        }
    }

    /**
     * Only the first entry whose key equals album.draftId is removed; with no match the list is
     * rewritten unchanged. An entry without a key throws and leaves the stored list as it was.
     */
    public void removeDraft(Context context, AppAlbum album) {
        try {
            JsonObject draftJson = getDraftJson(context);
            if (draftJson.get("isDraft") instanceof JsonArray) {
                JsonArray draftArray = draftJson.get("isDraft").getAsJsonArray();
                for (int i = 0; i < draftArray.size(); i++) {
                    JsonObject itemJson = draftArray.get(i).getAsJsonObject();
                    if (itemJson.get("key").getAsLong() == album.draftId) {
                        draftArray.remove(i);
                        LogUtils.logVerbose("remove draft success");
                        break;
                    }
                }
                // The rewritten document holds only the isDraft array.
                JsonObject parent = new JsonObject();
                parent.add("isDraft", draftArray);
                SharedPreferences prefs = getDraftPrefs(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pre_key_draft", parent.toString());
                androidx.core.content.SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
            }
        } catch (Exception e) {}
    }

    /**
     * Returns null when nothing is stored or parsing fails, and an empty list for an empty array;
     * each album is flagged as a draft, with appNum taken from appcount.
     */
    public List<AppAlbum> loadDrafts(Context context) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = getDraftJson(context);
            if (jsonObject != null) {
                JsonArray array = jsonObject.getAsJsonArray("isDraft");
                if (array != null) {
                    List<AppAlbum> resultList = new ArrayList<>();
                    AppAlbum item = null;
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject itemJson = array.get(i).getAsJsonObject();
                        JsonElement albumJson = itemJson.get("album");
                        if (albumJson != null) {
                            item = gson.fromJson(albumJson, AppAlbum.class);
                        }
                        if (item == null) {
                            item = new AppAlbum();
                        }
                        if (itemJson.get("appcount") != null) {
                            item.appNum = itemJson.get("appcount").getAsInt();
                        }
                        item.isDraft = true;
                        resultList.add(item);
                    }
                    // saveDraft appends, so reversing puts the newest draft first.
                    Collections.reverse(resultList);
                    return resultList;
                }
            }
        } catch (Exception e) {
            //ignored
        }
        return null;
    }

    /**
     * Returns the apps of the first entry with a matching key and an appinfo array, or null when
     * there is none or parsing fails.
     */
    public List<AppInfo> loadDraftApps(Context context, long draftKey) {
        try {
            JsonObject jsonObject = getDraftJson(context);
            if (jsonObject != null) {
                JsonArray array = jsonObject.getAsJsonArray("isDraft");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject itemJson = array.get(i).getAsJsonObject();
                        if (itemJson.get("key").getAsLong() == draftKey) {
                            JsonArray appArray = itemJson.getAsJsonArray("appinfo");
                            if (appArray != null) {
                                List<AppInfo> appList = new ArrayList<>();
                                if (appArray != null) {
                                    for (int j = 0; j < appArray.size(); j++) {
                                        JsonObject appJson = appArray.get(j).getAsJsonObject();
                                        AppInfo item = new AppInfo();
                                        item.packageName = appJson.get("pkg").getAsString();
                                        item.appDesc = appJson.get("desc").getAsString();
                                        // Apps no longer installed have no package info and are
                                        // dropped: a draft saved with three apps, one since
                                        // removed, returns two.
                                        item.packageInfo = AppInstallHelper.getInstalledPackageInfo(context, item.packageName);
                                        if (item.packageInfo != null) {
                                            appList.add(item);
                                        }
                                    }
                                    return appList;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //ignored
        }
        return null;
    }

    /**
     * Drafts are split per uid: with no stored profile they go to draft_info_0, and a later
     * sign-in reads a different file.
     */
    public final SharedPreferences getDraftPrefs(Context context) {
        UserProfile profile = UserProfileStore.getInstance().getProfile(context);
        String uid = "0";
        if (profile != null) {
            uid = profile.getUid();
        }
        return context.getSharedPreferences("draft_info_" + uid, Context.MODE_PRIVATE);
    }

    /**
     * An empty stored string yields a new empty object; text that is not a JSON object throws to
     * the caller.
     */
    public final JsonObject getDraftJson(Context context) {
        String draftJson = getDraftPrefs(context).getString("pre_key_draft", "");
        if (TextUtils.isEmpty(draftJson)) {
            return new JsonObject();
        } else {
            return new JsonParser().parse(draftJson).getAsJsonObject();
        }
    }

    /**
     * The holder defers creating the single instance until InstanceHolder is first used.
     */
    public static class InstanceHolder {
        public static DraftStore instance = new DraftStore();

        public static DraftStore getInstance() {
            return instance;
        }
    }
}
