package baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ixnobex.library.base.entity.AppEntity;

/**
 * Reads the running app's package facts.
 */
public final class AppUtil {

    /** The app's package and version; the version stays "" when the package manager has none. */
    public static AppEntity getApkEntity(Context context) {
        AppEntity entity = new AppEntity();
        entity.packageName = context.getPackageName();
        entity.appVer = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            entity.appVer = info.versionName == null ? "" : info.versionName;
            entity.versionCode = info.versionCode;
        } catch (Exception e) {
            // not installed as a package (tests): no version
        }
        return entity;
    }
}
