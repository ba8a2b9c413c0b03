/*
 * Adapts JsonReaders.readBoolean to the JsonValueReader interface, so boolean reading can be
 * passed around as an object.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class JsonBooleanAdapter implements JsonReaders.JsonValueReader {
    public static JsonReaders.JsonValueReader getInstance() {
        return instance;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonReaders.readBoolean(reader);
    }

    /**
     * The class has no fields, so this one instance can be shared.
     */
    public final static JsonBooleanAdapter instance = new JsonBooleanAdapter();
}
