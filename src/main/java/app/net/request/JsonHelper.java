package app.net.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Maps a parsed JSON element onto a bean with one shared Gson.
 */
public final class JsonHelper {

    public static final Gson gson = new Gson();

    public static <T> T fromJson(JsonElement element, Class<T> classOfT) {
        return gson.fromJson(element, classOfT);
    }

    public static <T> T fromJson(JsonElement element, Type typeOfT) {
        return gson.fromJson(element, typeOfT);
    }
}
