package app.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;

import com.mobile.indiapp.bean.StorageInfo;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;

/**
 * Which installed apps are the user's, and how full the storages are.
 */
public class StorageUtils {

    /**
     * An app the user installed, or a system app the user updated.
     */
    public static boolean isUserApp(ApplicationInfo info) {
        if (info == null) {
            return false;
        }
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * An app the user installed; system apps, updated or not, are not.
     */
    public static boolean isPureUserApp(ApplicationInfo info) {
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
    }

    public static boolean isCurrentPackage(String packageName) {
        return packageName != null && packageName.equals(NineAppsApplication.getContext().getPackageName());
    }

    /**
     * The data partition.
     */
    public static StorageInfo getInternalStorageInfo() {
        return statOf(Environment.getDataDirectory());
    }

    /**
     * The primary shared storage, when mounted.
     */
    public static StorageInfo getPrimaryStorageInfo() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return statOf(Environment.getExternalStorageDirectory());
    }

    /**
     * A removable SD card, when one is mounted.
     */
    public static StorageInfo getExternalStorageInfo() {
        Context context = NineAppsApplication.getContext();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return null;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            try {
                if (Environment.isExternalStorageRemovable(dir)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    return statOf(dir);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    private static StorageInfo statOf(File dir) {
        if (dir == null || !dir.exists()) {
            return null;
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            StorageInfo info = new StorageInfo();
            info.allSize = stat.getTotalBytes();
            info.freeSize = stat.getAvailableBytes();
            return info;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
