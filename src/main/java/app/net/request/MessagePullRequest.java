/*
 * Pulls messages incrementally. create sends the device uid, plus the stored updateTime and screen
 * close count when they are positive, to a server URL read from worker prefs, falling back to the
 * message host. parseResponse saves the reply's updateTime for the next pull and returns the
 * "data" array as raw JSON text.
 */
package app.net.request;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageWrapper;

import java.util.HashMap;

import app.core2.AppPrefKeys;
import app.message.api.MessageApi;
import app.net.CacheRequest;
import app.net.host.HostConfig;
import app.storage.prefs.SystemInfo;
import app.util2.PrefsStore;
import ipc.WorkerPreferences;

public class MessagePullRequest extends CacheRequest<String> {

    public MessagePullRequest(CacheRequest.Builder builder) {
        super(builder);
    }

    @Override
    public String parseResponse(okhttp3.Response responseBody, String string) throws Exception {
        try {
            // Any exception while parsing is reported as a "message_pull_fail" message carrying
            // its text and then yields null; nothing is rethrown.
            JsonObject jsonObject = parseJson(string).getAsJsonObject();
            JsonElement jsonElement = jsonObject.get("updateTime");
            // updateTime is saved before the data check, so a reply with no messages still
            // replaces the stored value.
            if (jsonElement != null) {
                long updateTime = jsonElement.getAsLong();
                PrefsStore.putLongInAppPrefs(NineAppsApplication.getInstance(), "key_pull_updatetime", updateTime);
            }

            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
            // A missing or empty array returns null; otherwise the array's JSON text is returned.
            if (jsonArray != null && jsonArray.size() > 0)
                return jsonArray.toString();
        } catch (Exception e) {
            MessageApi.getWaMessage().onMessage(MessageWrapper.get("message_pull_fail",  e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }

    public static MessagePullRequest create(Callback<String> callback) {
        HashMap<String ,String> headers = new HashMap<>();
        headers.put("ssid", SystemInfo.getUid(NineAppsApplication.getInstance()));

        // An absent value reads as -1, so only a saved positive time is sent; 0 is skipped as
        // well.
        long updateTime =  PrefsStore.getLongOrMinusOne(NineAppsApplication.getInstance(), "key_pull_updatetime");
        if (updateTime > 0)
            headers.put("updateTime", String.valueOf(updateTime));

        int lockCloseCount =  PrefsStore.getIntOrMinusOne(NineAppsApplication.getInstance(), "key_screen_close_count");
        if (lockCloseCount > 0)
            headers.put("lockCloseCount", String.valueOf(lockCloseCount));

        String pullUrl = WorkerPreferences.getInstance().getStringFromWorkerPrefs(AppPrefKeys.pullMessageServer, "");
        // An empty or unset server URL in worker prefs falls back to the configured message host.
        if (TextUtils.isEmpty(pullUrl))
            pullUrl =   HostConfig.getMsgHost();

        CacheRequest.Builder<String> builder = new CacheRequest.Builder<>();
        builder.setUrl(pullUrl);
        builder.setMd5("/get/msg");
        builder.setHeaders(headers);
        builder.setCallback(callback);

        return new MessagePullRequest(builder);
    }
}
