/*
 * Reports screen-close and timing counters to the message host and saves the lock-screen message
 * settings it returns. createRequest reads the stored close count and foreground time into headers
 * alongside the current time. It points the builder at HostConfig.getMsgHost() with the
 * "/show/msg" md5 path and attaches its own callback. parseResponse turns a code-200 reply into
 * MessageConfig, and that callback writes its fields back through PrefsStore.
 */
package app.net.request;

import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.MessageConfig;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;

import app.net.BaseRequest;
import app.net.CacheRequest;
import app.net.host.HostConfig;
import app.util2.PrefsStore;

public class MessageConfigRequest extends CacheRequest<MessageConfig> {
    public MessageConfigRequest(Builder<MessageConfig> builder) {
        super(builder);
    }

    public static MessageConfigRequest createRequest() {
        // The close count defaults to 0 when it has never been stored.
        int closeCount = PrefsStore.getInt(NineAppsApplication.getInstance(), "key_screen_close_count", 0);
        long lastForegroundTime = PrefsStore.getLongOrMinusOne(NineAppsApplication.getInstance(), "key_foreground_time");
        long currentTime = System.currentTimeMillis();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("closeNumber", String.valueOf(closeCount));
        // currentTime is taken when the request is built, not when it is sent.
        headers.put("currentTime", String.valueOf(currentTime));
        headers.put("lastTime", String.valueOf(lastForegroundTime));
        CacheRequest.Builder<MessageConfig> builder = new CacheRequest.Builder<MessageConfig>()
                .setUrl(HostConfig.getMsgHost())
                .setMd5("/show/msg")
                .setHeaders(headers)
                .setCallback(new BaseRequest.Callback<MessageConfig>() {
                    @Override
                    public void onResponseSuccess(MessageConfig response, Object reqTag, boolean fromCache) {
                        // A reply whose code is not 200 parses to null, so none of the stored
                        // values change.
                        if (response == null) {
                            return;
                        }
                        // The server's closeCount replaces the local count, so the next request
                        // sends back whatever the server returned.
                        PrefsStore.putInt(NineAppsApplication.getInstance(), "key_screen_close_count", response.closeCount);
                        // Only showable exactly 1 stores true. 0, 2 or any other value stores
                        // false.
                        PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getInstance(), "key_lock_msg_showable", response.showable == 1);
                        // Records when this successful configuration arrived.
                        PrefsStore.putLongInAppPrefs(NineAppsApplication.getInstance(), "key_lock_msg_config_time", System.currentTimeMillis());
                    }

                    @Override
                    public void onResponseFailure(Exception exception, Object reqTag) {
                    }
                });
        return new MessageConfigRequest(builder);
    }

    @Override
    public MessageConfig parseResponse(okhttp3.Response responseBody, String respContent) throws Exception {
        JsonObject responseJson = parseJson(respContent).getAsJsonObject();
        // code is read as an int, so the reply must carry a numeric code field.
        int code = responseJson.get("code").getAsInt();
        if (responseJson == null || code != 200) {
            return null;
        }
        return gson.fromJson(responseJson, MessageConfig.class);
    }
}
