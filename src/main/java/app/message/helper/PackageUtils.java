/*
 * Package queries through the PackageManager: whether a named package is installed, and this app's
 * own version code.
 */
package app.message.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils
{

    /**
     * Empty names return false without asking the PackageManager. Any exception from the lookup,
     * not only a not-found error, is treated as not installed.
     */
    public static boolean isPackageInstalled(Context cxt, String pkg) {
        if(TextUtils.isEmpty(pkg)) {
            return false;
        }

        boolean ok = true;
        try {
            cxt.getPackageManager().getPackageInfo(pkg, PackageManager.GET_GIDS);
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /**
     * Reads this app's own version code. It returns 0 when the manager or package info is
     * unavailable or the package is not found.
     */
    public static int getVersionCode(Context context) {
        int vc = 0;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS);
                if (pInfo != null) {
                    vc = pInfo.versionCode;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return vc;
    }

}
