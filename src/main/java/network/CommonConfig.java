package network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixnobex.feature.network.NetworkManager;

import core.lib.app.network.config.ClientBuilderDispatcher;
import lib.common.net.request.support.RequestLogListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Shared settings of the second request stack: the app key that signs parameters, the client
 * builder hook, the request log listener, the cache folder, and URL and parameter building.
 */
public class CommonConfig {

    public static String appKey;
    public static ClientBuilderDispatcher dispatcher;
    public static RequestLogListener loggingListener;

    public static void init(String key) {
        appKey = key;
    }

    public static void setClientBuilderDispatcher(ClientBuilderDispatcher clientBuilderDispatcher) {
        dispatcher = clientBuilderDispatcher;
    }

    /** The app's cache folder, or null before the network layer knows the app. */
    public static File getCacheDir() {
        return NetworkManager.appContext == null ? null : NetworkManager.appContext.getCacheDir();
    }

    public static String getCachePath() {
        File dir = getCacheDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** HTTP headers sent with every request of this stack. */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(appKey)) {
            headers.put("appkey", appKey);
        }
        return headers;
    }

    /**
     * The common parameters plus the request's own. With needJsonParam the request's own
     * parameters travel as one JSON text under "data".
     */
    public static Map<String, String> buildParams(Map<String, String> params, boolean needJsonParam) {
        Map<String, String> all = new HashMap<>(NetworkManager.getHeaders());
        if (params != null) {
            if (needJsonParam) {
                all.put("data", new Gson().toJson(params));
            } else {
                all.putAll(params);
            }
        }
        return all;
    }

    /** Host and path joined with exactly one slash between them. */
    public static String joinUrl(String host, String path) {
        if (TextUtils.isEmpty(host)) {
            return path == null ? "" : path;
        }
        if (TextUtils.isEmpty(path)) {
            return host;
        }
        boolean hostSlash = host.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (hostSlash && pathSlash) {
            return host + path.substring(1);
        }
        if (!hostSlash && !pathSlash) {
            return host + "/" + path;
        }
        return host + path;
    }

    public static String buildUrl(String serverUrl, String suffixUrl) {
        return joinUrl(serverUrl, suffixUrl);
    }

    public static String buildUrl(String serverUrl, String suffixUrl, Map<String, String> params) {
        String url = joinUrl(serverUrl, suffixUrl);
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Adds "sign": the md5 of the sorted key=value pairs followed by the app key. With
     * encodeValues the values are URL-encoded before signing.
     */
    public static Map<String, String> addSignature(Map<String, String> params, boolean encodeValues) {
        Map<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                signed.put(e.getKey(), encodeValues ? encode(e.getValue()) : e.getValue());
            }
        }
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            base.append(e.getKey()).append('=').append(e.getValue());
        }
        base.append(appKey == null ? "" : appKey);
        signed.put("sign", md5(base.toString()));
        return signed;
    }

    public static Map<String, String> signParams(Map<String, String> params, boolean encodeValues) {
        return addSignature(params, encodeValues);
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The response's charset, UTF-8 when it names none. */
    public String getCharset(Response response) {
        String contentType = response == null ? null : response.header("Content-Type");
        if (!TextUtils.isEmpty(contentType)) {
            MediaType type = MediaType.parse(contentType);
            if (type != null && type.charset() != null) {
                return type.charset().name();
            }
        }
        return "UTF-8";
    }
}
