package app.update;

import android.content.Context;

import app.core2.WorkerThread;
import app.download.manager.DownloadManager2;
import app.stat2.StatisticsManager;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * The bound (force-recommended) apps: their silent downloads go on only while the app is in the background, starting
 * five minutes after the last screen left (as the auto update does); installed ones are remembered.
 */
public class BoundAppManager {

    public static final String TAG = "BoundAppManager";

    public static final long BACKGROUND_DELAY = 300000;

    public static final String PREFS_NAME = "bound_apps";

    public static BoundAppManager instance;

    public volatile boolean inBackground = false;

    public final Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            resumeBoundTasks();
        }
    };

    public static synchronized BoundAppManager getInstance() {
        if (instance == null) {
            instance = new BoundAppManager();
        }
        return instance;
    }

    /**
     * A screen came to the front: the pending background start is dropped until the app leaves again.
     */
    public void rescheduleBackgroundTask() {
        inBackground = false;
        WorkerThread.removeTask(backgroundTask);
    }

    public void onEnterBackground() {
        inBackground = true;
        WorkerThread.removeTask(backgroundTask);
        WorkerThread.postTaskDelayed(backgroundTask, BACKGROUND_DELAY);
    }

    public boolean canResumeBoundTask(DownloadTaskInfo task) {
        return inBackground;
    }

    public final void resumeBoundTasks() {
        if (!inBackground) {
            return;
        }
        for (DownloadTaskInfo task : DownloadManager2.getInstance().getDownloadTasks().values()) {
            if (task.isForceRecommendApp() && task.isSilenceDownload() && !task.isCompleted()) {
                DownloadManager2.getInstance().resumeTask(task);
            }
        }
    }

    public void reportTaskEvent(String action, String f, DownloadTaskInfo task) {
        StatisticsManager.getInstance().reportEventForPackage(action, f, task.getPackageName());
    }

    public void addBoundPackage(String packageName) {
        NineAppsApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(packageName, System.currentTimeMillis()).apply();
    }
}
