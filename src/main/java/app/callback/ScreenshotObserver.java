/*
 * Watches the external images store and opens a screenshot screen when the newest image looks like
 * a screenshot taken just now. start() creates the one shared instance and registers it; each
 * change checks a config switch, queries images newest first, and stops if the count did not grow
 * since the last check. The top row must be under 1.5 s old, have screenshot in its path and fit
 * the screen; its path is then posted 300 ms later to a handler that starts the activity only in
 * the foreground.
 */
package app.callback;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;

import app.core2.ActivityTracker;
import app.stat2.StatisticsManager;
import app.update.PortalConfigManager;
import app.util2.DisplayUtil;

import com.mobile.indiapp.activity.ScreenshotListenerActivity;
import com.mobile.indiapp.common.NineAppsApplication;

public class ScreenshotObserver extends ContentObserver {
    public static ScreenshotObserver instance;
    /**
     * Image count seen on the previous change; 0 means none recorded, so the first change records
     * the count and still inspects the newest row.
     */
    public int lastImageCount;
    public Handler handler;

    public ScreenshotObserver(Context context) {
        // A null handler means onChange runs directly on a binder thread.
        super(null);
        // The no-argument Handler binds to the looper of the constructing thread, which is where
        // the activity launch runs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ActivityTracker.getInstance().isInForeground()) {
                    StatisticsManager.getInstance().logEvent("10010", "144_4_0_0_0");
                    Intent intent = new Intent(NineAppsApplication.getInstance(), ScreenshotListenerActivity.class);
                    // NEW_TASK is required when starting an activity from the application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(msg.getData());
                    NineAppsApplication.getInstance().startActivity(intent);
                }
            }
        };
    }

    public static void start(Context context) {
        if (instance == null) {
            instance = new ScreenshotObserver(context);
        }
        instance.registerObserver();
    }

    public static void stop() {
        instance.unregisterObserver();
    }

    public final void unregisterObserver() {
        NineAppsApplication.getInstance().getContentResolver().unregisterContentObserver(instance);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Feature gate: proceed only when the config exists and its switch is exactly 1.
        if (PortalConfigManager.getInstance().getNineNineConfig() == null || PortalConfigManager.getInstance().getNineNineConfig().getScreenshotSwitch() != 1) {
            return;
        }
        Cursor cursor = null;
        try {
            String[] projection = {MediaColumns.DATE_ADDED, MediaColumns.DATA};
            // Sorting newest-modified first makes row 0 the candidate image.
            String sortOrder = MediaColumns.DATE_MODIFIED + " desc";
            cursor = NineAppsApplication.getInstance().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            if (cursor != null) {
                int count = cursor.getCount();
                if (lastImageCount == 0) {
                    lastImageCount = count;
                } else if (lastImageCount >= count) {
                    lastImageCount = count;
                    if (cursor != null) {
                        try {
                            cursor.close();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                lastImageCount = count;
                if (cursor.moveToFirst()) {
                    String data = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
                    long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaColumns.DATE_ADDED));
                    // Time and name are cheap checks; the size check reads the file header, so it
                    // runs last.
                    if (isRecent(dateTaken) && isScreenshotName(data) && isScreenshotSize(data)) {
                        sendScreenshotMessage(data);
                    }
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            } else if (cursor != null) {
                try {
                    cursor.close();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor == null) {
                return;
            }
            try {
                cursor.close();
                return;
            } catch (Exception closeException) {
                closeException.printStackTrace();
                return;
            }
        } catch (Throwable t) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            throw t;
        }
    }

    public final boolean isScreenshotName(String path) {
        // Case-insensitive match anywhere in the path, so a folder named for screenshots also
        // qualifies.
        return path.toLowerCase().contains("screenshot");
    }

    public final boolean isScreenshotSize(String path) {
        Point point = new Point(DisplayUtil.getScreenWidth(NineAppsApplication.getInstance()), DisplayUtil.getScreenHeight(NineAppsApplication.getInstance()));
        Options options = new Options();
        // Decodes only the header to fill outWidth and outHeight; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Width may not exceed the screen's, and height may exceed it by up to 1/0.85. Example: on
        // 1080x1920, an image 1080x2200 passes (1920 >= 1870), while 1080x2300 fails (1955 >
        // 1920).
        return point.x >= options.outWidth && ((double) point.y) >= ((double) options.outHeight) * 0.85d;
    }

    public final void registerObserver() {
        try {
            // Uses the shared instance and excludes descendant URIs; any failure is only logged.
            NineAppsApplication.getInstance().getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI, false, instance);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    public final boolean isRecent(long dateTaken) {
        // DATE_ADDED is in seconds, hence the 1000 factor; the image must be under 1500 ms old.
        // Example: added at 1000 s, now 1001200 ms gives 1200, which passes.
        return System.currentTimeMillis() - (1000 * dateTaken) < 1500;
    }

    public final void sendScreenshotMessage(String path) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        message.setData(bundle);
        // Delivered to the handler 300 ms later, where the bundle becomes the activity's extras.
        handler.sendMessageDelayed(message, 300);
    }
}
