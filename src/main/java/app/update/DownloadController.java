package app.update;

import android.text.TextUtils;

import app.download.manager.DownloadManager2;
import app.util2.FileUtils2;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * The one entry the screens use to start, pause, resume and remove downloads; each call goes to
 * DownloadManager2, which keeps the tasks, their database rows and the scheduler.
 */
public class DownloadController {

    private static volatile DownloadController instance;

    public static DownloadController getInstance() {
        if (instance == null) {
            synchronized (DownloadController.class) {
                if (instance == null) {
                    instance = new DownloadController();
                }
            }
        }
        return instance;
    }

    private DownloadManager2 manager() {
        return DownloadManager2.getInstance();
    }

    /**
     * Loads the stored tasks and recovers the interrupted ones.
     */
    public void init() {
        manager();
    }

    /**
     * Creates the task (an existing one with the same id is kept) and queues it.
     */
    public void addTask(DownloadTaskInfo task) {
        manager().createTask(task);
    }

    public void startTask(DownloadTaskInfo task) {
        addTask(task);
    }

    public void startDownload(DownloadTaskInfo task) {
        addTask(task);
    }

    public void enqueue(DownloadTaskInfo task) {
        addTask(task);
    }

    public void enqueueTask(DownloadTaskInfo task) {
        addTask(task);
    }

    /**
     * Stops the task as DownloadService.pauseTask does: its segments, once stopped, mark it paused
     * (a stop with the pause flag set is one whose segments' states are ignored, as for a delete).
     */
    public void pauseTask(DownloadTaskInfo task) {
        manager().stopTask(task, false);
    }

    /**
     * Called where a paused or failed task is to go on: the download list once storage may be
     * written, and DownloadButton.cancelDownload.
     */
    public void cancel(DownloadTaskInfo task) {
        manager().resumeTask(task);
    }

    public void cancelTask(DownloadTaskInfo task) {
        cancel(task);
    }

    public void stopTaskById(String uniqueId, boolean paused) {
        manager().stopTaskById(uniqueId, paused);
    }

    public void resumeTask(DownloadTaskInfo task) {
        manager().resumeTask(task);
    }

    /**
     * Starts the task again from the beginning.
     */
    public void restartTask(DownloadTaskInfo task) {
        if (task != null) {
            manager().resetTask(task);
        }
    }

    /**
     * Removes the task with the given id, and its files when deleteFiles is set.
     */
    public void deleteTask(String uniqueId, boolean deleteFiles) {
        manager().deleteTaskById(uniqueId, deleteFiles);
    }

    public void removeTask(String uniqueId, boolean deleteFiles) {
        deleteTask(uniqueId, deleteFiles);
    }

    public void updateTask(String uniqueId, boolean deleteFiles) {
        deleteTask(uniqueId, deleteFiles);
    }

    /**
     * After a package is installed: with auto-delete on, the downloaded apk of each completed task
     * of that package is deleted (the task stays in the list).
     */
    public void onPackageAdded(String packageName, boolean autoDelete) {
        if (!autoDelete || TextUtils.isEmpty(packageName)) {
            return;
        }
        for (DownloadTaskInfo task : manager().getDownloadTasks().values()) {
            if (packageName.equals(task.getPackageName()) && task.isCompleted()
                    && task.getResType() == 0) {
                FileUtils2.deleteRecursive(task.getLocalPath());
            }
        }
    }
}
