/*
 * Provides static helpers to join a list of strings with commas and to read an assets file as
 * UTF-8 text.
 */
package com.ixnobex.feature.ad.mediator.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class AdMediatorUtil {

    /**
     * Joins the values with commas; null or empty gives "".
     */
    public static String arrayToString(List<String> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // For ["a", "b", "c"] this gives "a,b,c". A null element is appended as "null".
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values.get(i));
        }
        return builder.toString();
    }

    /**
     * The text of an assets file, or null when it cannot be read.
     */
    public static String getFromAssets(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // Try-with-resources closes the asset stream on every path, including when read throws.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The collected bytes are decoded as UTF-8 once the whole file has been read.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
