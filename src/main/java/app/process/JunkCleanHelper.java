/*
 * Removes cache items from disk, recursing into each item's children and into each folder's
 * contents, and tells an optional handler how far it got through message codes. The system-wide
 * trim goes through a hidden PackageManager method found by reflection.
 */
package app.process;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.Formatter;

import app.cache.model.CacheItem;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Deletes the junk found by JunkCleaner and reports to its handler: 4 when the system cache is
 * cleaned, 24 for each deleted item, 25 when all items are deleted.
 */
public class JunkCleanHelper {

    /** Asks the system to trim every app's cache; platforms that refuse it are ignored. */
    public static void cleanSystemCache(Handler handler) {
        try {
            PackageManager pm = NineAppsApplication.getContext().getPackageManager();
            // Looked up by name at run time; if the method or the observer class is absent, or the
            // call throws, the catch below takes it.
            Method m = pm.getClass().getMethod("freeStorageAndNotify", long.class,
                    Class.forName("android.content.pm.IPackageDataObserver"));
            // Long.MAX_VALUE asks for as much free space as the system can give; the null observer
            // means no callback comes back.
            m.invoke(pm, Long.MAX_VALUE, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Message 4 goes out even when the call above failed.
        if (handler != null) {
            handler.obtainMessage(4).sendToTarget();
        }
    }

    public static void deleteItems(List<CacheItem> items) {
        deleteItems(items, null);
    }

    public static void deleteItems(List<CacheItem> items, Handler handler) {
        if (items != null) {
            for (CacheItem item : items) {
                deleteItem(item);
                if (handler != null) {
                    handler.obtainMessage(24, item).sendToTarget();
                }
            }
        }
        // A non-null handler gets 25 in every case, even for a null list with no 24 before it.
        if (handler != null) {
            handler.obtainMessage(25).sendToTarget();
        }
    }

    public static void deleteItem(CacheItem item) {
        if (item == null) {
            return;
        }
        if (item.path != null) {
            deleteFile(new File(item.path));
        }
        if (item.children != null) {
            for (CacheItem child : item.children) {
                deleteItem(child);
            }
        }
    }

    public static void deleteFile(File file) {
        // Contents go first because File.delete removes only empty directories; listFiles gives
        // null for an unreadable folder, whose delete then fails unless it is empty.
        File[] files = file.isDirectory() ? file.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
