/*
 * Base for the album requests that carry their parameters in the URL. Both constructors add the
 * gzip headers from RequestParams2. buildSignedUrl adds a timestamp, merges in the partner
 * parameters and joins them to the API host and path.
 */
package app.ugc.album.request;

import java.util.Map;

import app.net.BaseRequest;
import app.net.RequestParams2;
import app.net.host.HostConfig;
import app.util2.UrlBuilder;
import okhttp3.CacheControl;

public abstract class SignedRequest<T> extends BaseRequest<T> {
    public SignedRequest(int method, String url, Callback<T> callback, CacheControl format) {
        super(method, url, callback);
        addParams(RequestParams2.getGzipHeaders());
        // A null format is passed through as given, as AlbumDetailRequest and PopularAlbumsRequest
        // do when support is false.
        setCacheControl(format);
    }

    public SignedRequest(int get, String url, Callback<T> callback) {
        super(get, url, callback);
        addParams(RequestParams2.getGzipHeaders());
    }

    public static String buildSignedUrl(String path, Map<String, String> params) {
        // Writes into the caller's map, so that map must be writable; a map reused across calls
        // gets a fresh timestamp each time, replacing the old one.
        params.put("timestamp", Long.toString(System.currentTimeMillis()));

        Map body = RequestParams2.addPartnerParams(params);
        String url = HostConfig.getApiHost() + path;
        return UrlBuilder.buildUrl(url, body);
    }
}
