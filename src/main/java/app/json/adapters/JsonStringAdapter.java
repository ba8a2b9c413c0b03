/*
 * Adapts JsonReaders.readString to the JsonValueReader interface, so string reading can be
 * supplied as a reader object.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class JsonStringAdapter implements JsonReaders.JsonValueReader {
    public static JsonReaders.JsonValueReader getInstance() {
        return instance;
    }

    @Override
    public Object read(JsonReader reader) {
        // Results and exceptions from readString reach the caller unchanged.
        return JsonReaders.readString(reader);
    }

    public final static JsonStringAdapter instance = new JsonStringAdapter();
}
