package codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes an action-log entry for the "logdata" parameter: its UTF-8 bytes in URL-safe Base64
 * without line breaks.
 */
public final class LogEncoder {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
