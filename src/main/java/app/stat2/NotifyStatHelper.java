/*
 * Turns a message model into a map of notify fields and logs it through
 * StatisticsManager.logEventWithMap, which writes logType as the action and f as the event's f
 * field, then echoes the call to the verbose message log.
 */
package app.stat2;

import android.text.TextUtils;

import app.log.MessageLogger;

import com.mobile.indiapp.message.bean.MessageModel;

import java.util.HashMap;

/**
 * Log event for message.
 */
public class NotifyStatHelper {

    public static void logNotifyStat(String logType, String f, MessageModel message, boolean hasUpdateData){
        if(TextUtils.isEmpty(logType) || TextUtils.isEmpty(f)) {
            return;
        }
        HashMap<String, String> map = buildNotifyParams(message);
        // A null message still logs an event, carrying only the hasUpdateData flag as "1" or "0".
        if(map == null) {
            map = new HashMap<>();
        }
        map.put("hasUpdateData", hasUpdateData?"1":"0");
        StatisticsManager.getInstance().logEventWithMap(logType, f, null, map);
        MessageLogger.verbose("logf:%s, logType:%s, params:%s", f, logType, map);

    }

    public static void logNotifyStatWithParam(String logType, String f, MessageModel message, String extraData){
        if(TextUtils.isEmpty(logType) || TextUtils.isEmpty(f)) {
            return;
        }
        // Unlike logNotifyStat, a null message leaves the map null and adds no hasUpdateData, and
        // extraData goes in as the event's local id.
        HashMap<String, String> map = buildNotifyParams(message);
        StatisticsManager.getInstance().logEventWithMap(logType, f, extraData, map);
        MessageLogger.verbose("logf:%s, logType:%s, params:%s", f, logType, map);
    }

    /**
     * Build notify stat params. Return null if message is null.
     */
    public static HashMap<String, String> buildNotifyParams(MessageModel message) {
        if(message == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        // Numeric fields are stored through String.valueOf; the title comes from the message's
        // "title" extra and may be null.
        map.put("notifyId", String.valueOf(message.getId()));
        map.put("notifyTitle", message.getExtraValue("title"));
        map.put("notifyChannel", String.valueOf(message.getChannel()));
        map.put("notifyType", String.valueOf(message.getType()));
        map.put("notifyPosition", String.valueOf(message.getPosition()));
        map.put("notifyStartTime", String.valueOf(message.getStartTime()));
        map.put("notifyEndTime", String.valueOf(message.getEndTime()));
        map.put("notifyUpdateTime", String.valueOf(message.getUpdateTime()));

        return map;
    }

}
