/*
 * Adapts JsonReaders.readValue to the JsonValueReader interface, giving a reader object for values
 * whose kind is not fixed.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class JsonValueAdapter implements JsonReaders.JsonValueReader {
    public static JsonReaders.JsonValueReader getInstance() {
        return instance;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonReaders.readValue(reader);
    }

    /**
     * The adapter holds no state, so this single instance can be shared.
     */
    public final static JsonValueAdapter instance = new JsonValueAdapter();
}
