/*
 * Pulls locally triggered messages from the server and stores them. create forces a network fetch
 * with a no-op callback, so the useful work happens inside parseResponse. On code 200 it parses
 * data.msgs into LocalMessage beans, deletes expired rows through LocalMessageDao, saves the new
 * list, asks LocalMessageManager to preload their images and records the fetch time under
 * local_msg_fetch_last_time. Any other code returns null and writes nothing.
 */
package app.net.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mobile.indiapp.bean.local.LocalMessage;
import com.mobile.indiapp.common.NineAppsApplication;

import app.db.LocalMessageDao;
import app.net.BaseRequest;
import app.net.CacheRequest;
import app.update.LocalMessageManager;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class LocalMessageRequest extends CacheRequest<List<LocalMessage>> {

    /**
     * Ignores both outcomes, so a request built by create reports nothing back; its only effect is
     * what parseResponse writes.
     */
    public static BaseRequest.Callback<List<LocalMessage>> EMPTY_LISTENER = new BaseRequest.Callback<List<LocalMessage>>() {
        @Override
        public void onResponseSuccess(List<LocalMessage> data, Object tag, boolean isCache) {
        }

        @Override
        public void onResponseFailure(Exception error, Object tag) {
        }
    };

    public LocalMessageRequest(Builder<List<LocalMessage>> builder) {
        super(builder);
    }

    public static LocalMessageRequest create() {
        Builder<List<LocalMessage>> builder = new Builder<>();
        builder.setMd5("/selfTrigger.getMsg");
        builder.setCallback(EMPTY_LISTENER);
        // FORCE_NETWORK makes OkHttp skip any cached response, so each call asks the server for
        // the current messages.
        builder.setCacheControl(okhttp3.CacheControl.FORCE_NETWORK);
        return new LocalMessageRequest(builder);
    }

    @Override
    public List<LocalMessage> parseResponse(okhttp3.Response response, String responseText) throws Exception {
        // parseJson's result is used directly, so the body must parse to a JSON object with an
        // integer code, or this line throws.
        JsonObject je = parseJson(responseText).getAsJsonObject();
        int code = je.get("code").getAsInt();
        if (code == 200) {
            LogUtils.logVerbose("parseResponse success:" + responseText);
            List<LocalMessage> localMessagesList = parseMessages(je.getAsJsonObject("data"));
            // Expired rows are removed before the new list is saved. The fetch time is written
            // only after both DAO calls and the preload request return without throwing.
            LocalMessageDao.getInstance().deleteExpiredMessages();
            LocalMessageDao.getInstance().saveMessages(localMessagesList);
            LocalMessageManager.getInstance().preloadMessageImages(localMessagesList);
            PrefsStore.putLongInAppPrefs(NineAppsApplication.getContext(), "local_msg_fetch_last_time", System.currentTimeMillis());
            return localMessagesList;
        }
        return null;
    }

    /**
     * Copies each recognised field from every object in msgs onto a fresh LocalMessage; an absent
     * field leaves the bean's default. A missing msgs array gives an empty list, not null, but
     * dataObject itself must be non-null. Example: [{"id":5,"title":"Hi"}] gives one message with
     * msgId 5, title Hi and every other field at its default.
     */
    public static List<LocalMessage> parseMessages(JsonObject dataObject) {

        List<LocalMessage> list = new ArrayList<>();

        JsonArray jsonArrayMsgs = dataObject.getAsJsonArray("msgs");
        if (jsonArrayMsgs != null) {
            for (int i = 0; i < jsonArrayMsgs.size(); i++) {
                LocalMessage t_msg = new LocalMessage();
                JsonObject msg_jo = jsonArrayMsgs.get(i).getAsJsonObject();
                // These checks skip only absent keys; an explicit JSON null comes back as
                // JsonNull, not null, and the following getAs call then throws.
                if (msg_jo.get("pictureUrl") != null) {
                    t_msg.pictureUrl = msg_jo.get("pictureUrl").getAsString();
                }
                if (msg_jo.get("id") != null) {
                    t_msg.msgId = msg_jo.get("id").getAsLong();
                }
                if (msg_jo.get("title") != null) {
                    t_msg.title = msg_jo.get("title").getAsString();
                }
                if (msg_jo.get("content") != null) {
                    t_msg.content = msg_jo.get("content").getAsString();
                }
                if (msg_jo.get("beginTime") != null) {
                    t_msg.startTime = msg_jo.get("beginTime").getAsLong();
                }
                if (msg_jo.get("endTime") != null) {
                    t_msg.endTime = msg_jo.get("endTime").getAsLong();
                }
                if (msg_jo.get("weight") != null) {
                    t_msg.weight = msg_jo.get("weight").getAsInt();
                }
                if (msg_jo.get("cancelCount") != null) {
                    // Server keys and bean fields differ here and below: cancelCount fills
                    // maxCancelCount, and likewise beginTime fills startTime, appIcon fills icon
                    // and appDesc fills appDescription.
                    t_msg.maxCancelCount = msg_jo.get("cancelCount").getAsInt();
                }
                if (msg_jo.get("displayCount") != null) {
                    t_msg.displayCount = msg_jo.get("displayCount").getAsInt();
                }
                if (msg_jo.get("triggerCondition") != null) {
                    // triggerCondition is kept as JSON text via toString rather than read as a
                    // primitive, so an object or array survives whole and a string value keeps its
                    // quotes.
                    t_msg.condition = msg_jo.get("triggerCondition").toString();
                }
                if (msg_jo.get("displayStatus") != null) {
                    t_msg.displayStatus = msg_jo.get("displayStatus").getAsString();
                }
                if (msg_jo.get("updateTime") != null) {
                    t_msg.updateTime = msg_jo.get("updateTime").getAsLong();
                }

                if (msg_jo.get("appTitle") != null) {
                    t_msg.appTitle = msg_jo.get("appTitle").getAsString();
                }

                if (msg_jo.get("packageName") != null) {
                    t_msg.packageName = msg_jo.get("packageName").getAsString();
                }

                if (msg_jo.get("appIcon") != null) {
                    t_msg.icon = msg_jo.get("appIcon").getAsString();
                }

                if (msg_jo.get("downloadUrl") != null) {
                    t_msg.downloadUrl = msg_jo.get("downloadUrl").getAsString();
                }

                if (msg_jo.get("publishId") != null) {
                    t_msg.publishId = msg_jo.get("publishId").getAsLong();
                }

                if (msg_jo.get("appDesc") != null) {
                    t_msg.appDescription = msg_jo.get("appDesc").getAsString();
                }

                list.add(t_msg);
            }
        }
        return list;
    }
}
