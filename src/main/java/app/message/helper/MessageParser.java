/*
 * Turns one server JSON object into a MessageModel. It uses a small opt* reader for each top-level
 * field and flattens the nested extraData object into a string-to-string map. The opt* calls never
 * throw on missing keys: numbers default to 0 and strings to an empty string.
 */
package app.message.helper;

import com.mobile.indiapp.message.bean.MessageModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MessageParser {

    public static int parseId(JSONObject json){
        return json.optInt("id");
    }

    public static int parseType(JSONObject json){
        return json.optInt("type");
    }

    public static long parseStartTime(JSONObject json){
        return json.optLong("startTime");
    }

    public static long parseEndTime(JSONObject json){
        return json.optLong("endTime");
    }

    public static long parseUpdateTime(JSONObject json){
        return json.optLong("updateTime");
    }

    public static int parseFrequency(JSONObject json){
        return json.optInt("frequency");
    }

    public static int parsePosition(JSONObject json){
        return json.optInt("position");
    }

    public static String parseStartHour(JSONObject json){
        return json.optString("startHour");
    }

    public static String parseEndHour(JSONObject json){
        return json.optString("endHour");
    }

    public static JSONObject parseExtraData(JSONObject json){
        return json.optJSONObject("extraData");
    }

    /**
     * If extraData is missing or is not an object, both the raw extra JSON and the extra map stay
     * unset on the model. getExtraValue lookups then have nothing to read.
     */
    public static MessageModel parseMessage(JSONObject jsonObject){
        final int id = parseId(jsonObject);
        final int type = parseType(jsonObject);
        final long startTime = parseStartTime(jsonObject);
        final long endTime = parseEndTime(jsonObject);
        final long updateTime = parseUpdateTime(jsonObject);
        final int frequency = parseFrequency(jsonObject);
        final int position = parsePosition(jsonObject);
        final String startHour = parseStartHour(jsonObject);
        final String endHour = parseEndHour(jsonObject);
        final JSONObject extraObj = parseExtraData(jsonObject);

        MessageModel msg = new MessageModel();
        msg.setId(id);
        msg.setType(type);
        msg.setStartTime(startTime);
        msg.setEndTime(endTime);
        msg.setUpdateTime(updateTime);
        msg.setStartHour(startHour);
        msg.setEndHour(endHour);
        msg.setFrequency(frequency);
        msg.setPosition(position);
        if(extraObj != null){
            msg.setExtraData(extraObj.toString());
            msg.setExtraMap(parseExtraMap(extraObj));
        }
        return msg;
    }

    /**
     * optString turns every value into text, so numbers become strings such as "1", and nested
     * objects or arrays become their JSON text. Keys come straight from the object, so none
     * repeat.
     */
    public static Map<String, String> parseExtraMap(JSONObject jsonObject){
        if(jsonObject == null) return null;
        Map<String, String> map = new HashMap<>();
        final Iterator<String> nameItr = jsonObject.keys();
        while(nameItr.hasNext()) {
            final String name = nameItr.next();
            final String value = jsonObject.optString(name);
            map.put(name, value);
        }
        return map;
    }
}
