/*
 * Adapts JsonReaders.readNull to the JsonValueReader interface, so null reading fits wherever a
 * value reader is expected.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class JsonNullAdapter implements JsonReaders.JsonValueReader {
    public static JsonReaders.JsonValueReader getInstance() {
        return instance;
    }

    @Override
    public Object read(JsonReader reader) {
        // The result of readNull is returned as it is, with no further checks.
        return JsonReaders.readNull(reader);
    }

    public final static JsonNullAdapter instance = new JsonNullAdapter();
}
