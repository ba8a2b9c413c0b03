package app.player.wrapper.web;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Answers the player page's requests from files shipped in the app's assets under player/, named
 * by the last segment of the requested path, so the page does not fetch them again. A request it
 * holds no file for gets null and goes to the network as usual.
 */
public class ResourceLoader {

    public static final String DIR = "player";

    private static volatile ResourceLoader instance;

    private final AssetManager assets;

    private ResourceLoader(Context context) {
        this.assets = context.getApplicationContext() != null
                ? context.getApplicationContext().getAssets() : context.getAssets();
    }

    public static ResourceLoader get(Context context) {
        if (instance == null) {
            synchronized (ResourceLoader.class) {
                if (instance == null) {
                    instance = new ResourceLoader(context);
                }
            }
        }
        return instance;
    }

    public WebResourceResponse load(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return null;
        }
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        InputStream in;
        try {
            in = assets.open(DIR + "/" + name);
        } catch (IOException e) {
            return null;
        }
        return new WebResourceResponse(mimeType(name), "utf-8", in);
    }

    static String mimeType(String name) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(name);
        String type = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Script files of the player API are named without an extension.
        return type != null ? type : "text/javascript";
    }
}
