package app.util2;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mobile.indiapp.bean.StorageInfo;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.io.OutputStream;

/**
 * Which installed apps are the user's, how full the storages and memory are, and where the app keeps its
 * files on shared storage.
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

    public static void scanMediaFile(Context context, String filePath) {
        // Empty paths are skipped, and scan failures are printed and ignored.
        if (TextUtils.isEmpty(filePath)) return;
        try {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String getAppDirectory() {
        // Null when external storage is not mounted. Otherwise it ends with a separator, so names
        // can be appended directly.
        String directory = null;
        if (isExternalStorageMounted()) {
            directory = getExternalDirectory() + File.separator + "9appsPro" + File.separator;
            FileUtils2.createParentDirs(directory);
        }

        return directory;
    }

    public static String getExternalDirectory() {
        String path = null;
        if (isExternalStorageMounted()) {

            File file = NineAppsApplication.getContext().getExternalFilesDir(null);
            // From Q on, the app-specific directory is used, and it may be null. Earlier versions
            // use the shared storage root.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if (file != null) {
                    path = file.getAbsolutePath();
                }

            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

        }
        return path;
    }

    public static String getXapkDirectory() {
        // The app directory's trailing separator makes this "<app dir>/xapk".
        return getAppDirectory() + "xapk";
    }

    public static String getXapkTempDirectory() {
        return getAppDirectory() + "xapk" + File.separator + "temp";
    }
    // 判断存储卡是否存在
    public static boolean isExternalStorageMounted() {
        try {
            // Any exception while reading the state counts as unmounted.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {}
        return false;
    }

    // 获取手机内部剩余存储空间
    public static long getDataAvailableBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both factors are widened to long before multiplying, so 4096-byte blocks × 1,000,000 ≈
        // 4.1e9 does not overflow int.
        long avaliableBytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return avaliableBytes;
    }

    public static long getDataTotalBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long avaliableBytes = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        return avaliableBytes;
    }

    // 获取手机外部可用空间
    public static long getExternalAvailableBytes() {
        // 取得sdcard文件路径
        String path = StorageUtils.getExternalDirectory();
        // Only the block reads are guarded, so a failure while building StatFs propagates. count
        // is long, so the product is computed in long.
        StatFs statFs = new StatFs(path);
        long size = 0;
        try {
            // 获取BLOCK数量
            long count = statFs.getAvailableBlocks();
            // 可使用的Byte数量
            size = count * statFs.getBlockSize();
        } catch (IllegalArgumentException e) {
        }

        return size;

    }

    /**
     * Inserts the gallery row first, then writes a JPEG at quality 80 into it. On a null bitmap or
     * any failure the row is deleted and null is returned, so no empty entry stays behind.
     */
    public static Uri saveBitmapToGallery(ContentResolver contentResolver, Bitmap bmp, String title, String desc) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, desc);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Add the date meta data
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri url = null;

        try {
            url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (bmp == null) {
                contentResolver.delete(url, null, null);
                return null;
            }

            OutputStream imageOut = contentResolver.openOutputStream(url);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, imageOut);
            } finally {
                // Closes the stream even when compress throws.
                imageOut.close();
            }
        } catch (Exception e) {
            if (url != null) {
                contentResolver.delete(url, null, null);
                url = null;
            }
        }

        return url;
    }

    public static long getExternalFreeBytes() {
        // Returns -1 when the size cannot be read, so a negative value means unknown. API 18 and
        // later use the long-returning getters.
        try {
            File file = Environment.getExternalStorageDirectory();
            // 取得sdcard文件路径
            StatFs statFs = new StatFs(file.getPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            } else {
                return (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1L;
    }

    public static long getAvailableMemory(Context context) {
        // The result is in bytes, as MemoryInfo.availMem reports it.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
