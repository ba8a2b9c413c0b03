package app.util2;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Query strings: appends parameters to a URL, and reads one back.
 */
public class UrlBuilder {

    /**
     * The URL with each parameter appended as an encoded key=value pair, after "?" or, when the
     * URL already has a query, after "&". A null value is sent empty; a null key is skipped.
     */
    public static String build(String url, Map<String, String> params) {
        if (url == null) {
            url = "";
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            sb.setLength(hash);
        }
        int query = sb.indexOf("?");
        boolean first = query < 0;
        if (!first && query == sb.length() - 1) {
            first = true;
            sb.setLength(query);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            char last = sb.length() > 0 ? sb.charAt(sb.length() - 1) : 0;
            if (first) {
                sb.append('?');
                first = false;
            } else if (last != '&') {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.append(fragment).toString();
    }

    public static String buildUrl(String url, Map<String, String> params) {
        return build(url, params);
    }

    /**
     * The value of the first parameter named key in the URL's query, as written there (not
     * decoded); defValue when the URL has no such parameter.
     */
    public static String getQueryParam(String url, String key, String defValue) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return defValue;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return defValue;
        }
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return defValue;
    }

    public static String getParam(String url, String key, String defValue) {
        return getQueryParam(url, key, defValue);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
