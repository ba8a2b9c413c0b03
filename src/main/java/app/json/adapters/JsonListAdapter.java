/*
 * Adapts JsonReaders.readList to the JsonValueReader interface, so list reading can be handed to
 * code expecting a reader.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class JsonListAdapter implements JsonReaders.JsonValueReader {
    public static JsonReaders.JsonValueReader getInstance() {
        return instance;
    }

    @Override
    public Object read(JsonReader reader) {
        // Whatever readList returns or throws passes straight through unchanged.
        return JsonReaders.readList(reader);
    }

    public final static JsonListAdapter instance = new JsonListAdapter();
}
