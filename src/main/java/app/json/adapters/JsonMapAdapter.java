/*
 * Adapts JsonReaders.readMap to the JsonValueReader interface, so map reading can be selected and
 * passed as an object.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class JsonMapAdapter implements JsonReaders.JsonValueReader  {
    public static JsonReaders.JsonValueReader getInstance() {
        return instance;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonReaders.readMap(reader);
    }

    /**
     * The adapter holds no state, so callers share this single instance.
     */
    public final static JsonMapAdapter instance = new JsonMapAdapter();
}
