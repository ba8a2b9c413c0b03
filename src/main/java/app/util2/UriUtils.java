package app.util2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;

public class UriUtils {
    public static Uri toUri(File file) {
        return fileToUri(NineAppsApplication.getInstance(), file);
    }

    public static Uri fileToUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the app's package name plus ".myfileprovider" and must match a
            // FileProvider declared in the manifest. getUriForFile throws for a file outside that
            // provider's configured paths.
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".myfileprovider",
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 7.0及后续把file://的Uri转换成content Uri，7.0之前原样返回
     */
    public static Uri ensureContentUri(Uri uri) {
        return toContentUri(NineAppsApplication.getInstance(), uri);
    }

    public static Uri toContentUri(Context context, Uri uri) {
        // On 7.0 and later, only file Uris with a path are converted. Content Uris, null and any
        // Uri on older versions are returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                uri != null &&
                "file".equalsIgnoreCase(uri.getScheme()) &&
                uri.getPath() != null) {
            return fileToUri(context, new File(uri.getPath()));
        }
        return uri;
    }
}
