/*
 * Recursive descent over android.util.JsonReader. readValue peeks at the next token and dispatches
 * to one typed reader, and readMap and readList call readValue again for each member, so nesting
 * of any depth is read by recursion. Each call consumes one whole value and leaves the reader on
 * the token after it.
 */
package app.json.adapters;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON values into plain Java objects: objects become maps (in document order), arrays
 * lists, numbers Long or Double, and null null. A read error is thrown as IllegalStateException.
 */
public final class JsonReaders {

    /**
     * Lets callers pass around a reader with the same shape as readValue.
     */
    public interface JsonValueReader {
        Object read(JsonReader reader);
    }

    public static Object readValue(JsonReader reader) {
        try {
            JsonToken token = reader.peek();
            switch (token) {
                case BEGIN_OBJECT:
                    return readMap(reader);
                case BEGIN_ARRAY:
                    return readList(reader);
                case NUMBER:
                    return readNumber(reader);
                case BOOLEAN:
                    return readBoolean(reader);
                case NULL:
                    return readNull(reader);
                default:
                    // Any token not matched above goes to readString, so string values are read
                    // here.
                    return readString(reader);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, Object> readMap(JsonReader reader) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A repeated name keeps the last value at the first position, because
                // LinkedHashMap keeps insertion order when an existing key is put again.
                map.put(name, readValue(reader));
            }
            reader.endObject();
            return map;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Object> readList(JsonReader reader) {
        try {
            List<Object> list = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readValue(reader));
            }
            reader.endArray();
            return list;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String readString(JsonReader reader) {
        try {
            return reader.nextString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A whole number as Long (Double when it does not fit), any other number as Double.
     */
    public static Number readNumber(JsonReader reader) {
        // nextString returns a number token's text as written, e.g. "42" or "1.5e3".
        String text = readString(reader);
        // Trace: "42" gives Long 42; "1.5" and "1e3" skip straight to Double;
        // "99999999999999999999" overflows parseLong and falls through to Double 1.0E20.
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException ignored) {
            }
        }
        return Double.parseDouble(text);
    }

    public static Boolean readBoolean(JsonReader reader) {
        try {
            return reader.nextBoolean();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object readNull(JsonReader reader) {
        try {
            // nextNull consumes the token, and null is returned so that a map keeps the key with a
            // null value.
            reader.nextNull();
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
