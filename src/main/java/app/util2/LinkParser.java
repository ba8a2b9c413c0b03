package app.util2;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Reads the app id (package name) of a market link, market://details?id=... or
 * https://play.google.com/store/apps/details?id=...
 */
public class LinkParser {

    private static final Pattern PACKAGE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");

    public static String parseId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter("id");
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /**
     * True for a well-formed package name.
     */
    public static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && PACKAGE_NAME.matcher(id).matches();
    }
}
