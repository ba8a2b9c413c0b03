package app.util2;

import android.text.TextUtils;

/**
 * Drops a half-set system HTTP proxy (a host without a usable port), which would make every
 * connection fail.
 */
public class HttpProxyFixer {

    public static void fix() {
        fix("http");
        fix("https");
    }

    private static void fix(String scheme) {
        String host = System.getProperty(scheme + ".proxyHost");
        if (TextUtils.isEmpty(host)) {
            return;
        }
        String port = System.getProperty(scheme + ".proxyPort");
        boolean valid;
        try {
            int p = Integer.parseInt(port);
            valid = p > 0 && p < 65536;
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (!valid) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }
}
