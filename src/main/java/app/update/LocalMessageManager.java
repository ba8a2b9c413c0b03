package app.update;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.bumptech.glide.Glide;
import com.mobile.indiapp.activity.LocalMessageDialogActivity;
import com.mobile.indiapp.bean.local.LocalMessage;
import com.mobile.indiapp.common.NineAppsApplication;

import app.db.LocalMessageDao;
import app.net.request.LocalMessageRequest;

import java.util.List;

/**
 * Shows the stored local messages: after an unlock (scheduleCheck) or the hourly alarm
 * (refreshCheck, which also fetches them again), the first active message (LocalMessageDao's
 * time window, display count and order) is shown in LocalMessageDialogActivity, which stores
 * its show count and time.
 */
public class LocalMessageManager {

    public static LocalMessageManager instance;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Free internal storage in GB, as of the last getStorageFreeRatio call. */
    public float storageFreeGb;

    public final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            showNextMessage();
        }
    };

    public static synchronized LocalMessageManager getInstance() {
        if (instance == null) {
            instance = new LocalMessageManager();
        }
        return instance;
    }

    public void scheduleCheck(long delayMillis) {
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, delayMillis);
    }

    /**
     * Drops expired messages; when force is set, fetches the list again (LocalMessageRequest
     * stores it) and checks at once.
     */
    public void refreshCheck(boolean force) {
        LocalMessageDao.getInstance().deleteExpiredMessages();
        if (force) {
            LocalMessageRequest.create().send();
            scheduleCheck(0L);
        }
    }

    public boolean showNextMessage() {
        List<LocalMessage> messages = LocalMessageDao.getInstance().queryActiveMessages();
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        getStorageFreeRatio();
        LocalMessage message = messages.get(0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("localMessage", message);
        LocalMessageDialogActivity.startDialog(bundle);
        return true;
    }

    /** Loads the icons and pictures into Glide's cache so the dialog shows them at once. */
    public void preloadMessageImages(List<LocalMessage> messages) {
        if (messages == null) {
            return;
        }
        Context context = NineAppsApplication.getContext();
        for (LocalMessage message : messages) {
            if (message.icon != null) {
                Glide.with(context).load(message.icon).preload();
            }
            if (message.pictureUrl != null) {
                Glide.with(context).load(message.pictureUrl).preload();
            }
        }
    }

    /** Free share of the internal storage, 0 to 1; also updates storageFreeGb. */
    public float getStorageFreeRatio() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long total = stat.getTotalBytes();
        long free = stat.getAvailableBytes();
        storageFreeGb = free / (1024f * 1024f * 1024f);
        return total > 0 ? (float) free / total : 0f;
    }

    /** Used share of the RAM, 0 to 1. */
    public float getRamUsageRate() {
        ActivityManager am = (ActivityManager) NineAppsApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 ? 1f - (float) info.availMem / info.totalMem : 0f;
    }
}
