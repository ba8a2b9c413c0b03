package app.game.account.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Gives the JSON document of an account answer's "data": an object as it is, or the document a
 * JSON string value carries.
 */
public class ResponseDecoder {

    public static String decode(String data) {
        if (data == null) {
            return null;
        }
        JsonElement element = JsonParser.parseString(data);
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return element.getAsString();
        }
        return data;
    }
}
