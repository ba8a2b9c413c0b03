/*
 * Static helpers for raw byte arrays: a big-endian int read, UTF-8 decoding of a whole array or a
 * slice, and a bounds-checked slice copy. The range helpers return null instead of throwing on bad
 * bounds.
 */
package app.encrypt.index;

import java.nio.charset.Charset;

public class ByteUtils {
    /**
     * Reads the first four bytes as a big-endian int, so {0x00,0x00,0x01,0x02} gives 258. The
     * array needs at least four bytes.
     */
    public static int readInt(byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 |
                (bytes[1] & 0xFF) << 16 |
                (bytes[2] & 0xFF) << 8 |
                (bytes[3] & 0xFF);
    }

    public static String decodeUtf8(byte[] bytes) {
        return decodeUtf8Range(bytes, 0, bytes.length);
    }

    public static String decodeUtf8Range(byte[] bytes, int position, int length) {
        if (bytes == null || bytes.length < position + length) {
            return null;
        }

        return new String(bytes, position, length, Charset.forName("UTF-8"));
    }

    public static byte[] copyRange(byte[] source, int position, int length) {
        // Rejects empty or out-of-range slices: source length 10, position 8, length 3 gives 11 >
        // 10, so the result is null.
        if (source == null || position < 0 || length <= 0 || position > source.length
                || position + length > source.length) {
            return null;
        }

        byte[] data = new byte[length];
        System.arraycopy(source, position, data, 0, length);
        return data;
    }
}
