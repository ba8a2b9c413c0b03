/*
 * Keeps the process-wide registry of download tasks and their segments in two concurrent maps
 * mirrored by a DownloadDatabase. Most changes update the in-memory task at once, post a listener
 * notification to the main thread and queue the database write on one shared executor. Create,
 * delete, resume and maintenance work run entirely inside executor jobs. updateState is the hub:
 * it hands each state change to StateUpdateTask, which persists it and, for state 4, finishes the
 * file and later moves the task to state 5.
 */
package app.download.manager;

import android.text.TextUtils;

import app.download.DownloadPaths;
import app.download.listener.DownloadEventDispatcher;
import app.stat.report.DownloadStatReporter;
import app.storage.prefs.PrefUtils;
import app.storage.prefs.SystemInfo;
import app.update.AutoUpdateManager;
import app.update.BoundAppManager;
import app.update.ChannelManager;
import app.update.UpdateManager;
import app.util2.LogUtils;
import app.util2.StorageUtils;
import app.util2.ThreadPools;

import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DownloadManager2 {
    public static DownloadManager2 instance;

    /**
     * Keyed by task unique id. loadTasks fills it from the database, and createTask and deleteTask
     * keep it in step with inserts and deletions.
     */
    public ConcurrentHashMap<String, DownloadTaskInfo> downloadTasks = new ConcurrentHashMap<>();
    /**
     * Segment lists are keyed by the owning task's unique id. CopyOnWriteArrayList lets readers
     * iterate while addSegment appends.
     */
    public ConcurrentHashMap<String, CopyOnWriteArrayList<DownloadSegment>> segments = new ConcurrentHashMap<>();

    public DownloadDatabase database;
    public DownloadEventDispatcher engine;
    public DownloadScheduler scheduler;
    /**
     * All queued database writes and task jobs are submitted to this one executor instance, in
     * call order.
     */
    public ThreadPools.SerialExecutor executor;

    public DownloadManager2() {
        database = DownloadDatabase.getInstance();
        engine = DownloadEventDispatcher.getInstance();
        scheduler = DownloadScheduler.getInstance();
        executor = new ThreadPools.SerialExecutor();
        // The two loads are submitted before recovery, temp cleanup and purging, because those
        // jobs read downloadTasks.
        loadTasks();
        loadSegments();
        recoverInterruptedTasks();
        cleanDirtyTempFiles();
        purgeExpiredTasks();
    }

    /**
     * The first caller builds the instance inside the class lock, and later callers get the same
     * object.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Linear scan over every task comparing tmp paths. It returns the first match or null, and
     * tmpPath must not be null.
     */
    public final DownloadTaskInfo findTaskByTmpPath(String tmpPath) {
        for (DownloadTaskInfo task : downloadTasks.values()) {
            if (tmpPath.equals(task.getTmpPath())) {
                return task;
            }
        }
        return null;
    }

    // At most once a day, deletes temp files under the download root that no task refers to.
    public final void cleanDirtyTempFiles() {
        executor.execute(new Runnable() {
            public void run() {
                long currentTime = System.currentTimeMillis();
                // Cleanup runs only when more than one day has passed since the stored timestamp.
                // For example, a call 23 hours after the last stored run does nothing.
                if (currentTime - PrefUtils.getLongOrMinusOne(NineAppsApplication.getInstance(), "clean_dirty_temp") > TimeUnit.DAYS.toMillis(1)) {
                    String rootPath = StorageUtils.getAppDirectory();
                    if (!TextUtils.isEmpty(rootPath)) {
                        File tmpDir = new File(rootPath + DownloadPaths.rootDirName);
                        if (tmpDir.exists()) {
                            deleteOrphanFiles(tmpDir);
                            // The timestamp is stored only after a cleanup actually ran. A missing
                            // app directory or temp folder therefore leads to another check on the
                            // next call.
                            PrefUtils.putLong(NineAppsApplication.getInstance(), "clean_dirty_temp", currentTime);
                        }
                    }
                }
            }
        });
    }

    /**
     * Walks the tree depth first. Inside directories, only files ending in .tmp that match no
     * task's tmpPath are deleted. A plain file passed in directly is deleted on no match whatever
     * its extension.
     */
    public final void deleteOrphanFiles(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    if (subFile.isDirectory()) {
                        deleteOrphanFiles(subFile);
                    } else {
                        if (subFile.getAbsolutePath().endsWith(".tmp")) {
                            DownloadTaskInfo task = findTaskByTmpPath(subFile.getAbsolutePath());
                            if (task == null) {
                                subFile.delete();
                            }
                        }
                    }
                }
            }
        } else {
            DownloadTaskInfo task = findTaskByTmpPath(file.getAbsolutePath());
            if (task == null) {
                file.delete();
            }
        }
    }

    // Tasks left pending or downloading by a previous run are marked as errored.
    public final void recoverInterruptedTasks() {
        executor.execute(new Runnable() {
            public void run() {
                for (String key : downloadTasks.keySet()) {
                    DownloadTaskInfo taskInfo = downloadTasks.get(key);
                    int state = taskInfo.getState();
                    // Tasks loaded in state 1 or 2 become state 6 with code 13. Going through
                    // updateState also queues the database write and posts the listener event.
                    if (state == 1 || state == 2) {
                        updateState(taskInfo, 6, 13);
                    }
                }
            }
        });
    }

    public void loadTasks() {
        executor.execute(new Runnable() {
            public void run() {
                downloadTasks.clear();
                ConcurrentHashMap<String, DownloadTaskInfo> loadedTasks = database.queryAllTasks();
                if (loadedTasks != null) {
                    downloadTasks.putAll(loadedTasks);
                }
            }
        });
    }

    public void loadSegments() {
        executor.execute(new Runnable() {
            public void run() {
                segments.clear();
                ConcurrentHashMap<String, CopyOnWriteArrayList<DownloadSegment>> loadedSegments = database.queryAllSegments();
                if (loadedSegments != null) {
                    segments.putAll(loadedSegments);
                }
            }
        });
    }

    /**
     * Resumes silent tasks and errored normal tasks when their network rules allow it. resumeTask
     * then enqueues only those in state 0, 3 or 6.
     */
    public void retryErroredTasks() {
        executor.execute(new Runnable() {
            public void run() {
                if (downloadTasks != null) {
                    for (String key : downloadTasks.keySet()) {
                        DownloadTaskInfo taskInfo = downloadTasks.get(key);
                        // Silent tasks are not filtered by isErrored. A wifi-only one needs the
                        // wifi channel and auto update enabled, and a force-recommended one needs
                        // BoundAppManager's approval. Any other silent task is resumed.
                        if (taskInfo.isSilenceDownload()) {
                            if (taskInfo.isWifiOnly()) {
                                if (!"wifi".equals(ChannelManager.getInstance().getChannel()) || !AutoUpdateManager.getInstance().isEnabled()) {
                                    continue;
                                }
                            } else {
                                if (taskInfo.isForceRecommendApp() && !BoundAppManager.getInstance().canResumeBoundTask(taskInfo)) {
                                    continue;
                                }
                            }
                            DownloadManager2.this.resumeTask(taskInfo);
                        } else {
                            if (taskInfo.isErrored()) {
                                // A normal errored task is resumed unless it is wifi-only and the
                                // channel is not wifi.
                                if (!taskInfo.isWifiOnly() || "wifi".equals(ChannelManager.getInstance().getChannel())) {
                                    DownloadManager2.this.resumeTask(taskInfo);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    // Drops silent downloads from the in-memory map once they are too old.
    public final void purgeExpiredTasks() {
        executor.execute(new Runnable() {
            public void run() {
                long currentTime = System.currentTimeMillis();
                Iterator<Map.Entry<String, DownloadTaskInfo>> iterator = downloadTasks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DownloadTaskInfo> entry = iterator.next();
                    DownloadTaskInfo taskInfo = entry.getValue();
                    if (taskInfo.isSilenceDownload()) {
                        int resType = taskInfo.getResType();
                        // Silent tasks of resource types 9, 10, 11 and 12 are never purged here.
                        if (resType != 9 && resType != 12 && resType != 11 && resType != 10) {
                            // Removal is from memory only; the database row stays. For example, a
                            // task created 15 days ago is dropped even if it completed yesterday,
                            // and one completed 8 days ago is dropped even if it was created 9
                            // days ago.
                            if (currentTime - taskInfo.getCompleteTime() > TimeUnit.DAYS.toMillis(7) || currentTime - taskInfo.getTime() > TimeUnit.DAYS.toMillis(14)) {
                                // ConcurrentHashMap allows removing through the entry-set iterator
                                // while iterating.
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Memory and listeners see the new size at once, while the database write is queued. Speed is
     * kept only in memory.
     */
    public void updateProgress(final DownloadTaskInfo task, final long downloadSize, final double downloadSpeed) {
        task.setDownloadSize(downloadSize);
        task.setDownloadSpeed(downloadSpeed);
        notifyFileSize(task, downloadSize);
        executor.execute(new Runnable() {
            public void run() {
                database.updateDownloadSize(task.getUniqueId(), downloadSize);
            }
        });
    }

    public void startDownload(final DownloadTaskInfo task, final long fileSize) {
        task.setFileSize(fileSize);
        executor.execute(new Runnable() {
            public void run() {
                // A database result of 0 is treated as success and triggers the start
                // notification; any other result announces nothing.
                if (database.updateFileSizeAndExtend(task.getUniqueId(), fileSize, task.writeExtendMap()) == 0) {
                    LogUtils.logDebug("Downloader", "下载开始:" + task.getShowName());
                    DownloadManager2.this.notifyDownloadStart(task);
                }
            }
        });
    }

    /**
     * Works like startDownload but also stores bpSupport. A nonzero database result is only logged
     * as a write error.
     */
    public void updateFileSizeAndBp(final DownloadTaskInfo task, final long fileSize, final int bpSupport) {
        task.setFileSize(fileSize);
        task.setBpSupport(bpSupport);
        LogUtils.logInfo("Downloader", "update SizeAndBP : " + task.getShowName() + " fileSize:" + fileSize + " bpSupport:" + bpSupport);
        executor.execute(new Runnable() {
            public void run() {
                if (database.updateSizeAndSupport(task.getUniqueId(), fileSize, bpSupport, task.writeExtendMap()) == 0) {
                    LogUtils.logDebug("Downloader", "下载开始:" + task.getShowName());
                    DownloadManager2.this.notifyDownloadStart(task);
                } else {
                    LogUtils.logDebug("Downloader", "下载开始发生写入数据错误:" + task.getShowName());
                }
            }
        });
    }

    public void updateSegmentProgress(final String taskId, final DownloadSegment segment, final long beginOffset) {
        // The given offset becomes the segment's end in memory at once, and in the database
        // through the queued write.
        segment.setEnd(beginOffset);
        executor.execute(new Runnable() {
            public void run() {
                database.updateSegmentEnd(taskId, segment.getSegId(), beginOffset);
            }
        });
    }

    /**
     * Only the database row changes; the in-memory task keeps its current paths.
     */
    public void updateFileInfo(final DownloadTaskInfo task, final String localPath, final String tmpPath) {
        executor.execute(new Runnable() {
            public void run() {
                database.updateLocalAndTempPath(task.getUniqueId(), localPath, tmpPath);
            }
        });
    }

    public void updateDownloadUrl(final DownloadTaskInfo task, final String downloadUrl) {
        task.setDownloadUrl(downloadUrl);
        executor.execute(new Runnable() {
            public void run() {
                database.updateDownloadUrl(task.getUniqueId(), downloadUrl);
            }
        });
    }

    /**
     * Every state change passes through here. Memory is updated and listeners are notified at
     * once, and then StateUpdateTask persists the state and runs any follow-up work for states 4
     * and 5 on the executor.
     */
    public void updateState(final DownloadTaskInfo taskInfo, final int state, final int errorCode) {
        taskInfo.setState(state);
        taskInfo.setErrCode(errorCode);
        notifyStateWithCode(taskInfo, state, errorCode);
        LogUtils.logInfo("Downloader", "update state : " + taskInfo.getShowName() + " state:" + state + " errorCode:" + errorCode);
        executor.execute(new StateUpdateTask(this, taskInfo, state, errorCode));
    }

    public void updateBpSupport(final DownloadTaskInfo task, final int bpSupport) {
        task.setBpSupport(bpSupport);
        executor.execute(new Runnable() {
            public void run() {
                database.updateBpSupport(task.getUniqueId(), bpSupport);
            }
        });
    }

    public void saveExtendInfo(final DownloadTaskInfo task) {
        executor.execute(new Runnable() {
            public void run() {
                database.updateExtendMap(task.getUniqueId(), task.writeExtendMap());
            }
        });
    }

    /**
     * Deletes the task together with its files, then creates it again from the same object, which
     * createTask resets to state 0 with cleared sizes.
     */
    public void removeTask(DownloadTaskInfo downloadTaskInfo) {
        deleteTask(downloadTaskInfo, true, true);
    }

    /**
     * An unknown id gives a null task, which deleteTask reports as not existing.
     */
    public void deleteTaskById(String uniqueId, boolean deleteFiles) {
        deleteTask(findTask(uniqueId), deleteFiles, false);
    }

    public void deleteTask(final DownloadTaskInfo task, final boolean deleteFiles, final boolean recreate) {
        executor.execute(new Runnable() {
            public void run() {
                CopyOnWriteArrayList<DownloadSegment> removedSegments = null;
                if (task != null) {
                    LogUtils.logInfo("Downloader", "deleteDownloadTask:" + task.getShowName() + " state:" + task.getState());
                    // stopTask's result decides wasDownloading. A running task that could not be
                    // stopped counts as not downloading in the segment dump and the delete report.
                    boolean wasDownloading = task.isDownloading();
                    if (wasDownloading) {
                        wasDownloading = DownloadManager2.this.stopTask(task, true) && wasDownloading;
                    }
                    // A result of 0 is treated as success. Only then are the map entry, files and
                    // segments removed.
                    int deleteResult = database.deleteTask(task.getUniqueId());
                    if (deleteResult == 0) {
                        if (task.getUniqueId() != null) {
                            downloadTasks.remove(task.getUniqueId());
                        }
                        task.deleteFiles(deleteFiles);
                        if (database.deleteSegments(task.getUniqueId()) == 0) {
                            removedSegments = segments.remove(task.getUniqueId());
                        }
                        // For a task that was not downloading, the removed segments are joined
                        // into segInfo so the delete report carries them.
                        if (!wasDownloading && removedSegments != null) {
                            StringBuilder segInfoBuilder = new StringBuilder();
                            Iterator<DownloadSegment> iterator = removedSegments.iterator();
                            while (iterator.hasNext()) {
                                segInfoBuilder.append(iterator.next().toString());
                            }
                            task.setSegInfo(segInfoBuilder.toString());
                        }
                        DownloadStatReporter.reportDownloadState("delete", task, wasDownloading);
                    }
                    // State 7 is set whether or not the database delete succeeded. The
                    // notification that follows (8 on success, 6 on failure) tells listeners which
                    // way it went.
                    DownloadManager2.this.updateState(task, 7, 0);
                    if (deleteResult == 0) {
                        LogUtils.logInfo("DownloadTaskChangeTag.DELETE_DTASK_SUCCESS");
                        DownloadManager2.this.notifyTaskState(task, 8);
                    } else {
                        LogUtils.logInfo("DownloadTaskChangeTag.DELETE_DTASK_FAILED");
                        DownloadManager2.this.notifyTaskState(task, 6);
                    }
                    // createTask queues a new job on the executor; it is not run inline here.
                    if (recreate) {
                        DownloadManager2.this.createTask(task);
                        return;
                    }
                    return;
                }
                LogUtils.logInfo("DownloadTaskChangeTag.DELETE_DTASK_NOT_EXIST");
                // A null task is reported as state 7 with no task attached.
                DownloadManager2.this.notifyTaskState(null, 7);
            }
        });
    }

    public ConcurrentHashMap<String, DownloadTaskInfo> getDownloadTasks() {
        return downloadTasks;
    }

    public void stopTaskById(String uniqueId, boolean paused) {
        stopTask(findTask(uniqueId), paused);
    }

    /**
     * Returns true only when the task was taken out of the scheduler's queue or setTaskPaused
     * returned true. A null task, or a task in any state other than 1 or 2, gives false.
     */
    public boolean stopTask(DownloadTaskInfo task, boolean paused) {
        if (task != null) {
            LogUtils.logInfo("Downloader", "stop download : " + task.getShowName() + " state:" + task.getState());
            int state = task.getState();
            if (state == 1) {
                // A task still waiting in the scheduler queue is removed and set to state 3
                // directly.
                if (scheduler.remove(task)) {
                    updateState(task, 3, 0);
                    return true;
                } else {
                    // If scheduler.remove fails, setTaskPaused decides. When it returns false, the
                    // state is set to 3 here.
                    paused = scheduler.setTaskPaused(task, paused);
                    if (!paused) {
                        updateState(task, 3, 0);
                    }
                    return paused;
                }
            } else if (state == 2) {
                paused = scheduler.setTaskPaused(task, paused);
                if (!paused) {
                    updateState(task, 3, 0);
                }
                return paused;
            }
        }
        return false;
    }

    /**
     * The state is read when the queued job runs, not at call time. Only states 0, 3 and 6 are
     * enqueued; anything else is ignored.
     */
    public void resumeTask(DownloadTaskInfo task) {
        if (task != null) {
            final DownloadTaskInfo downloadTaskInfo = task;
            executor.execute(new Runnable() {
                public void run() {
                    LogUtils.logInfo("Downloader", "resume download : " + downloadTaskInfo.getShowName() + " state:" + downloadTaskInfo.getState());
                    int state = downloadTaskInfo.getState();
                    if (state == 0 ||
                            state == 3 ||
                            state == 6) {
                        DownloadManager2.this.enqueueTask(downloadTaskInfo);
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread. The reset row and the segment removal are written synchronously
     * before resumeTask queues the re-enqueue.
     */
    public final void resetTask(DownloadTaskInfo task) {
        task.reset();
        database.updateTask(task);
        removeSegments(task.getUniqueId());
        resumeTask(task);
    }

    public void createTask(DownloadTaskInfo task) {
        final DownloadTaskInfo downloadTaskInfo = task;
        executor.execute(new Runnable() {
            public void run() {
                LogUtils.logInfo("Downloader", "createDownloadTask");
                // The notifyStatusChanged codes match the log lines: 1 for a missing URL or a
                // failed insert, 2 for an existing task and 3 for a created one. A null task or
                // null id gets only a log line.
                if (downloadTaskInfo == null) {
                    LogUtils.logDebug("Downloader", "downloadTaskInfo is null");
                } else if (TextUtils.isEmpty(downloadTaskInfo.getDownloadUrl())) {
                    DownloadManager2.this.notifyStatusChanged(downloadTaskInfo, 1);
                    LogUtils.logDebug("Downloader", "downloadUrl is null");
                } else if (downloadTaskInfo.getUniqueId() == null) {
                    LogUtils.logDebug("Downloader", "UniqueId is null");
                } else {
                    DownloadTaskInfo oldTask = findTask(downloadTaskInfo.getUniqueId());
                    if (oldTask != null) {
                        // An existing task blocks creation unless it is an unfinished silent task
                        // and the new one is not silent. For example, an old silent download that
                        // is not complete is replaced by a non-silent request, while a completed
                        // one is kept.
                        if (!oldTask.isSilenceDownload() || downloadTaskInfo.isSilenceDownload() || oldTask.isCompleted()) {
                            DownloadManager2.this.notifyStatusChanged(oldTask, 2);
                            LogUtils.logDebug("Downloader", downloadTaskInfo.getShowName() + " is exist");
                            return;
                        }
                        // Both calls queue jobs on the executor: first the old task's deletion,
                        // then the retried createTask.
                        DownloadManager2.this.deleteTask(oldTask, true, false);
                        DownloadManager2.this.createTask(downloadTaskInfo);
                        return;
                    }
                    // A fresh task always starts at state 0 with zeroed sizes and bpSupport,
                    // stamped with the current time and the app version name.
                    downloadTaskInfo.setTime(System.currentTimeMillis());
                    downloadTaskInfo.setFileSize(0);
                    downloadTaskInfo.setDownloadSize(0);
                    downloadTaskInfo.setBpSupport(0);
                    downloadTaskInfo.setDownloadVersion(SystemInfo.getVersionName(NineAppsApplication.getInstance()));
                    downloadTaskInfo.setState(0);
                    downloadTaskInfo.setErrCode(0);
                    // Only a successful insert (result 0) puts the task in the map and enqueues
                    // it, which keeps the map in step with the database.
                    if (database.insertTask(downloadTaskInfo) == 0) {
                        downloadTasks.put(downloadTaskInfo.getUniqueId(), downloadTaskInfo);
                        DownloadManager2.this.notifyStatusChanged(downloadTaskInfo, 3);
                        LogUtils.logInfo("Downloader", downloadTaskInfo.getShowName() + " is create successful");
                        DownloadManager2.this.enqueueTask(downloadTaskInfo);
                        return;
                    }
                    DownloadManager2.this.notifyStatusChanged(downloadTaskInfo, 1);
                    LogUtils.logDebug("Downloader", downloadTaskInfo.getShowName() + " is create fail");
                }
            }
        });
    }

    public void enqueueTask(DownloadTaskInfo task) {
        // Tasks refused by canEnqueue keep their current state. Accepted tasks are set to state 1
        // before reaching the scheduler, which is the state stopTask answers with
        // scheduler.remove.
        if (scheduler.canEnqueue(task)) {
            updateState(task, 1, 0);
            scheduler.enqueue(task);
            LogUtils.logInfo("Downloader", "addDownloadTaskInfoToQueue successful: " + task.getShowName());
            return;
        }
        LogUtils.logInfo("Downloader", "isSatisfyEnqueue fail: " + task.getShowName());
    }

    /**
     * drainTo empties the queue into a list first, and each drained task is then set to state 6
     * with code 1.
     */
    public final void cancelQueuedTasks(PriorityBlockingQueue<DownloadTaskInfo> queue) {
        List<DownloadTaskInfo> drainedTasks = new ArrayList<>();
        queue.drainTo(drainedTasks);
        for (DownloadTaskInfo task : drainedTasks) {
            updateState(task, 6, 1);
        }
    }

    /**
     * Empties both the normal and the silent scheduler queues through cancelQueuedTasks.
     */
    public void resumePendingTasks() {
        cancelQueuedTasks(scheduler.getNormalQueue());
        cancelQueuedTasks(scheduler.getSilentQueue());
    }

    /**
     * True only when there is at least one update app and each update's publish id maps to a
     * completed auto-download task. For example, three updates with two completed tasks and one
     * missing give false.
     */
    public boolean areUpdatesCompleted() {
        if (downloadTasks == null) {
            return false;
        }
        androidx.collection.ArrayMap<String, DownloadTaskInfo> autoTaskMap = getAutoDownloadTasks();
        if (autoTaskMap.isEmpty()) {
            return false;
        }
        ConcurrentHashMap<String, AppUpdateBean> updateApps = UpdateManager.getInstance().getUpdateApps();
        if (updateApps.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, AppUpdateBean> entry : updateApps.entrySet()) {
            AppUpdateBean updateBean = entry.getValue();
            // The publish id is looked up against the task map's keys.
            DownloadTaskInfo task = autoTaskMap.get(updateBean.getPublishId());
            if (task == null) {
                return false;
            }
            if (!task.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new map of tasks that are neither silent nor in state 7, so later changes to
     * downloadTasks do not show in it.
     */
    public androidx.collection.ArrayMap<String, DownloadTaskInfo> getNonSilentTasks() {
        androidx.collection.ArrayMap<String, DownloadTaskInfo> resultMap = new androidx.collection.ArrayMap<>();
        for (String key : downloadTasks.keySet()) {
            DownloadTaskInfo task = downloadTasks.get(key);
            if (task != null) {
                if (task.getState() != 7 && !task.isSilenceDownload()) {
                    resultMap.put(key, task);
                }
            }
        }
        return resultMap;
    }

    /**
     * Returns a new map of auto-download tasks that have a package name, are not this app's own
     * package and are not in state 7.
     */
    public androidx.collection.ArrayMap<String, DownloadTaskInfo> getAutoDownloadTasks() {
        androidx.collection.ArrayMap<String, DownloadTaskInfo> resultMap = new androidx.collection.ArrayMap<>();
        if (downloadTasks == null) {
            return resultMap;
        }
        String selfPkgName = SystemInfo.getPackageName(NineAppsApplication.getInstance());
        for (String key : downloadTasks.keySet()) {
            DownloadTaskInfo task = downloadTasks.get(key);
            if (task != null && !TextUtils.isEmpty(task.getPackageName())) {
                if (task.getState() != 7 && !task.getPackageName().equals(selfPkgName) && task.isAutoDownload()) {
                    resultMap.put(key, task);
                }
            }
        }
        return resultMap;
    }

    /**
     * Returns a new map of tasks in state 5 that have a package name, are not silent and are not
     * this app's own package.
     */
    public androidx.collection.ArrayMap<String, DownloadTaskInfo> getReadyTasks() {
        androidx.collection.ArrayMap<String, DownloadTaskInfo> resultMap = new androidx.collection.ArrayMap<>();
        if (downloadTasks == null) {
            return resultMap;
        }
        String selfPkgName = SystemInfo.getPackageName(NineAppsApplication.getInstance());
        for (String key : downloadTasks.keySet()) {
            DownloadTaskInfo task = downloadTasks.get(key);
            if (task != null && !TextUtils.isEmpty(task.getPackageName())) {
                if (task.getState() == 5 && !task.getPackageName().equals(selfPkgName) && !task.isSilenceDownload()) {
                    resultMap.put(key, task);
                }
            }
        }
        return resultMap;
    }

    public void updateResType(final DownloadTaskInfo task, final int resType) {
        task.setResType(resType);
        executor.execute(new Runnable() {
            public void run() {
                database.updateResType(task.getUniqueId(), resType);
            }
        });
    }

    /**
     * Posted to the main thread because ValueAnimator must start on a Looper thread. pendingState
     * becomes the event status and showPosition becomes the from type.
     */
    public void startUpdateAnimation(DownloadTaskInfo task, AppUpdateBean updateBean, String showPosition, int pendingState) {
        UpdateAnimationTask animationTask = new UpdateAnimationTask(this, task, pendingState, updateBean, showPosition);
        BaseApplication.postToMainHandler(animationTask);
    }

    /**
     * Each notify method posts to the main handler, so dispatcher listeners run on the main thread
     * whatever the calling thread.
     */
    public void notifyTaskState(final DownloadTaskInfo task, final int state) {
        BaseApplication.postToMainHandler(new Runnable() {
            public void run() {
                engine.notifySpeedChanged(task, state);
            }
        });
    }

    public void notifyDownloadStart(final DownloadTaskInfo task) {
        BaseApplication.postToMainHandler(new Runnable() {
            public void run() {
                engine.notifyTaskUpdated(task);
            }
        });
    }

    public void notifyFileSize(final DownloadTaskInfo task, final long fileSize) {
        BaseApplication.postToMainHandler(new Runnable() {
            public void run() {
                engine.notifyTaskSizeChanged(task, fileSize);
            }
        });
    }

    public void notifyStatusChanged(final DownloadTaskInfo task, final int status) {
        BaseApplication.postToMainHandler(new Runnable() {
            public void run() {
                engine.notifyProgress(task, status);
            }
        });
    }

    public final void notifyStateWithCode(final DownloadTaskInfo task, final int state, final int errorCode) {
        BaseApplication.postToMainHandler(new Runnable() {
            public void run() {
                engine.notifyTaskStateChanged(task, state, errorCode);
            }
        });
    }

    /**
     * Empty ids give null. While the map is present, the lookup is in memory only.
     */
    public DownloadTaskInfo findTask(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        if (downloadTasks != null) {
            return downloadTasks.get(uniqueId);
        }
        return database.queryTask(uniqueId);
    }

    /**
     * Returns the live cached list, so callers see later addSegment appends. Returns null when
     * nothing is cached for the id.
     */
    public List<DownloadSegment> findSegments(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }
        if (segments != null) {
            return segments.get(taskId);
        }
        return database.querySegments(taskId);
    }

    /**
     * Runs synchronously. The row is inserted first, and the segment is cached only when the
     * insert returns 0; the task's list is created with its first segment.
     */
    public int addSegment(DownloadSegment segment) {
        int result = database.insertSegment(segment);
        if (result == 0) {
            CopyOnWriteArrayList<DownloadSegment> segmentList = segments.get(segment.getUniqueId());
            if (segmentList == null) {
                segmentList = new CopyOnWriteArrayList<>();
                segmentList.add(segment);
                segments.put(segment.getUniqueId(), segmentList);
            } else {
                segmentList.add(segment);
            }
        }
        return result;
    }

    /**
     * Both removals happen on the calling thread, memory first.
     */
    public void removeSegments(String uniqueId) {
        segments.remove(uniqueId);
        database.deleteSegments(uniqueId);
    }

    /**
     * Only the database is written, on the executor; the cached segment objects are not touched
     * here.
     */
    public void saveSegments(final List<DownloadSegment> segmentList) {
        executor.execute(new Runnable() {
            public void run() {
                database.updateSegments(segmentList);
            }
        });
    }
}
