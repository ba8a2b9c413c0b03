/*
 * Adapts JsonReaders.readNumber to the JsonValueReader interface, so number reading can be
 * supplied as a reader object.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class JsonNumberAdapter implements JsonReaders.JsonValueReader {
    public static JsonReaders.JsonValueReader getInstance() {
        return instance;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonReaders.readNumber(reader);
    }

    /**
     * The adapter has no fields, so one shared instance serves every caller.
     */
    public final static JsonNumberAdapter instance = new JsonNumberAdapter();
}
