/*
 * Distributes download tasks to worker threads. Silent tasks go to one lazily started silent
 * worker; all others go to a pool of workers that share a priority queue. enqueue grows the pool
 * up to the count from DownloadPaths.getDownloadCount, and a write to the "download_count"
 * preference shrinks or grows the active pool by blocking, unblocking or adding workers. Each
 * DownloadWorker loops forever: it takes a task, runs a DownloadTask for it on its own thread, and
 * keeps its current task and runner so that other threads can inspect or cancel it.
 */
package app.download.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;

import app.download.DownloadPaths;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download Task Scheduler
 */
public class DownloadScheduler implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = DownloadScheduler.class.getSimpleName();
    /**
     * Single shared scheduler, created on the first getInstance call.
     */
    public static DownloadScheduler instance = null;
    // 普通任务队列
    public PriorityBlockingQueue<DownloadTaskInfo> normalQueue;
    /**
     * Served only by silentWorker, so silent downloads never occupy one of the normal worker
     * slots.
     */
    public PriorityBlockingQueue<DownloadTaskInfo> silentQueue;
    /**
     * Created by startSilentWorker on the first silent enqueue and then reused; it is never added
     * to workers.
     */
    public DownloadWorker silentWorker;
    /**
     * Workers that serve normalQueue; the index arithmetic in onSharedPreferenceChanged assumes
     * the unblocked ones sit at the front of this list.
     */
    public CopyOnWriteArrayList<DownloadWorker> workers;

    public DownloadScheduler() {
        normalQueue = new PriorityBlockingQueue<DownloadTaskInfo>();
        silentQueue = new PriorityBlockingQueue<DownloadTaskInfo>();
        workers = new CopyOnWriteArrayList<DownloadWorker>();
        //注册sharedprefernece 变动回调,以便处理下载的线程的增加和删除
        SharedPreferences preferences = NineAppsApplication.getInstance().getSharedPreferences(PrefsStore.prefsFileName, Context.MODE_PRIVATE);
        // Registering here lets onSharedPreferenceChanged resize the pool whenever the download
        // count preference is written.
        preferences.registerOnSharedPreferenceChangeListener(this);

    }

    public static DownloadScheduler getInstance() {
        if (instance == null) {
            synchronized (DownloadScheduler.class) {
                if (instance == null) {
                    instance = new DownloadScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * 任务入队
     *
     * @param taskInfo 任务实体
     */
    public void enqueue(DownloadTaskInfo taskInfo) {
        // Silent tasks never call addWorker; the one silent thread drains silentQueue in priority
        // order.
        if (taskInfo.isSilenceDownload()) {
            silentQueue.put(taskInfo);
            startSilentWorker();
        } else {
            normalQueue.put(taskInfo);
            int downloadCount = DownloadPaths.getDownloadCount(NineAppsApplication.getInstance());

            // A new worker starts only while fewer workers are alive than the configured count;
            // otherwise the task waits in normalQueue for an existing worker's take. For example,
            // with a count of 3 and 3 live workers, a fourth task just queues.
            if (countAliveWorkers() < downloadCount) {
                addWorker();
            }
        }
    }

    /**
     * 判断一个任务是否有效可入队下载
     */
    public boolean canEnqueue(DownloadTaskInfo taskInfo) {
        boolean canEnqueue = true;
        if (taskInfo.isSilenceDownload()) {
            // A task is rejected if an equal task is already queued or its unique id is
            // downloading right now. Silent tasks are checked only against the silent worker, and
            // normal ones only against the pool.
            if (silentQueue.contains(taskInfo) || isUniqueIdActive(taskInfo.getUniqueId())) {
                canEnqueue = false;
            }
        } else {
            if (normalQueue.contains(taskInfo) || isDownloadingById(taskInfo.getUniqueId())) {
                canEnqueue = false;
            }
        }

        return canEnqueue;
    }

    /**
     * 统计当前下载线程的个数，顺便把死了的任务下载线程移除,不算静默下载的队列
     *
     * @return 存活的下载线程个数
     */
    public int countAliveWorkers() {
        for (Iterator<DownloadWorker> iter = workers.iterator(); iter.hasNext(); ) {
            DownloadWorker next = iter.next();
            if (!next.isAlive()) {
                iter.remove();
            }
        }
        // Only entries of workers are counted, so the silent worker never contributes.
        return workers.size();
    }

    public PriorityBlockingQueue<DownloadTaskInfo> getNormalQueue() {
        return normalQueue;
    }

    public PriorityBlockingQueue<DownloadTaskInfo> getSilentQueue() {
        return silentQueue;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the download count key matters; other writes to the same preferences file are
        // ignored.
        if ("download_count".equals(key)) {//监听到下载个数变化
            // Falls back to 3 when the key has been removed.
            int count = prefs.getInt(key, 3);
            LogUtils.logDebug(TAG, "修改下载任务个数为:" + count);
            //先获取当前可用的线程
            int countAliveThread = countAliveWorkers();
            //统计未被block的线程数量
            int currentDownloadThreadCount = 0;
            // Counts the unblocked workers among the first countAliveThread entries of the list.
            for (int i = 0; i < countAliveThread; i++) {
                if (!workers.get(i).isBlocked()) {
                    currentDownloadThreadCount++;
                }
            }


            if (currentDownloadThreadCount > count) {//当前启动的线程比需要的多，设置多出来的线程block住

                // Blocks the surplus from the end of the unblocked prefix. For example, 3
                // unblocked workers and a new count of 1 give needBlockCount 2, which blocks
                // indices 2 and 1.
                int needBlockCount = currentDownloadThreadCount - count;
                for (int i = 1; i <= needBlockCount; i++) {
                    DownloadWorker lastActiveThread = workers.get(currentDownloadThreadCount - i);
                    lastActiveThread.setBlocked(true);
                    // A busy worker finishes its current task and only then sees blocked at the
                    // top of its loop. An idle one is parked in queue.take(), so it is interrupted
                    // to make it loop round and block.
                    if (lastActiveThread.getCurrentTask() == null) {
                        lastActiveThread.interrupt();
                    }
                }
            } else if (currentDownloadThreadCount < count) {//当前启动的线程比需要的少
                // Unblocks workers up to min(count, alive). For example, 1 unblocked of 3 alive
                // and a new count of 4 unblocks indices 1 and 2, then starts 4 - 3 = 1 new worker.
                int lastStartThreadCount = countAliveThread >= count ? count : countAliveThread;
                for (int i = currentDownloadThreadCount; i < lastStartThreadCount; i++) {
                    workers.get(i).setBlocked(false);
                }
                if(count>countAliveThread){//需要的线程数比存活线程多，把差额的线程新启动
                    int diffence = count-countAliveThread;
                    for (int i = 0; i < diffence; i++) {
                        addWorker();
                    }
                }

            }

        }
    }

    /**
     * 添加一个工作线程
     */
    public void addWorker() {
        // New workers start unblocked and take from the shared normal queue.
        DownloadWorker worker = new DownloadWorker(normalQueue);
        worker.start();
        workers.add(worker);
    }

    public final boolean isUniqueIdActive(String uniqueId) {

        // Only the silent worker is consulted; normal workers are checked by isDownloadingById. A
        // task that is merely queued, or a current task that is not downloading, gives false.
        if (silentWorker != null) {
            DownloadTaskInfo current = silentWorker.getCurrentTask();
            if ((current != null && current.getUniqueId().equals(uniqueId) && current.isDownloading())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 界面取消的时候，将暂停队列和等待队列中的任务移除
     *
     * @param taskInfo 任务实体
     * @return 是否成功移除该任务队列中的任务
     */

    public boolean remove(DownloadTaskInfo taskInfo) {
        // Removes only a task still waiting in its queue; a running task is stopped through
        // setTaskPaused instead. Null gives false.
        if (taskInfo != null) {
            if (taskInfo.isSilenceDownload()) {
                if (silentQueue.contains(taskInfo)) {
                    return silentQueue.remove(taskInfo);
                }
            } else {
                if (normalQueue.contains(taskInfo)) {
                    return normalQueue.remove(taskInfo);
                }
            }
        }
        return false;
    }

    public void startSilentWorker() {
        // Creates the silent worker once; later calls reuse the running thread.
        if (silentWorker == null) {
            silentWorker = new DownloadWorker(silentQueue, "SilentWorkThread");
            silentWorker.start();
        }
    }


    /**
     * 取消下载或界面取消暂停时调用
     * Cancel a running task
     *
     * @param task task info
     * @return true if task is running
     */
    public boolean setTaskPaused(DownloadTaskInfo task, boolean userReuqestPaused) {
        boolean isRunning = false;
        if (task != null) {
            if (!task.isSilenceDownload()) {
                // Stops at the first worker whose current task has the same unique id. The result
                // is true only if some worker was running the task, so a queued task gives false
                // and must be removed with remove.
                for (DownloadWorker worker : workers) {
                    if (worker.cancelTask(task, userReuqestPaused)) {
                        isRunning = true;
                        break;
                    }
                }
            } else {
                if (silentWorker != null) {
                    isRunning = silentWorker.cancelTask(task, userReuqestPaused);
                }
            }
        }
        return isRunning;
    }

    public final boolean isDownloadingById(String uniqueId) {
        for (DownloadWorker worker : workers) {
            // Locks the worker as cancelTask does, so this check does not overlap a cancellation
            // or the clearing of the task at the end of a run.
            synchronized (worker) {
                DownloadTaskInfo current = worker.getCurrentTask();
                if (current != null && current.getUniqueId().equals(uniqueId) && current.isDownloading()) {
                    LogUtils.logInfo("Downloader", current.getShowName() + " is  downloading!!!!");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Thread that takes tasks from one queue and downloads them one at a time. Each task runs
     * through a new DownloadTask that writes via this worker's own WriteThread.
     */
    public static class DownloadWorker extends Thread {
        /**
         * Shared by normal and silent workers, so thread name suffixes are unique across both
         * kinds.
         */
        public static final AtomicInteger threadCounter = new AtomicInteger(0);
        /**
         * Closed at construction; run() waits on it while blocked, and setBlocked(false) opens it.
         */
        public ConditionVariable blocker = new ConditionVariable();
        public volatile boolean blocked = false;

        public PriorityBlockingQueue<DownloadTaskInfo> queue;
        /**
         * Volatile so threads calling getCurrentTask see the task as soon as take returns.
         */
        public volatile DownloadTaskInfo currentTask;
        public WriteThread fileWriter;
        public DownloadTask currentRunner;

        public DownloadWorker(PriorityBlockingQueue<DownloadTaskInfo> queue) {
            this(queue, "WorkThead");

        }

        /**
         * Only a change is acted on. Clearing the flag opens the blocker to release a waiting
         * loop, while setting it takes effect at the worker's next loop pass.
         */
        public void setBlocked(boolean blocked) {
            if (this.blocked != blocked) {
                this.blocked = blocked;
                if (!this.blocked) {
                    this.blocker.open();
                }
            }
        }

        public boolean isBlocked() {
            return this.blocked;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    if (blocked) {
                        LogUtils.logDebug(TAG,getName()+"进入block阻塞状态");
                        blocker.block();
                        // Closing again after the wake-up rearms the condition, so the next
                        // blocked pass waits for another open.
                        blocker.close();
                        LogUtils.logDebug(TAG,getName()+"退出block阻塞状态");
                    }
                    LogUtils.logDebug(TAG,getName()+"进入take阻塞状态");
                    // Waits for the next task. An interrupt here throws InterruptedException,
                    // which is caught below and restarts the loop so blocked is checked again.
                    currentTask = queue.take();
                    // The writer is reused for every task of this worker, so it is reset before
                    // each one.
                    fileWriter.reset();
                    LogUtils.logDebug("Downloader", currentTask.getShowName()
                            + " download start #ByteArrayPool:CurrentSize" + fileWriter.getBufferPool().getCurrentSize() + "#AllocateSize" + fileWriter.getBufferPool().getAllocatedSize());
                    DownloadTask runner = new DownloadTask(currentTask, fileWriter);
                    // Published under the monitor so cancelTask sees either no runner or the
                    // runner paired with currentTask.
                    synchronized (this) {
                        currentRunner = runner;
                    }
                    // Runs the whole download on this thread and returns only after the task's
                    // progress loop ends.
                    runner.startDownload();
                    LogUtils.logDebug("Downloader", currentTask.getShowName()
                            + " download end #write time:" + fileWriter.getWriteTime() + "#seek time:" + fileWriter.getSeekTime() + "#ByteArrayPool:CurrentSize" + fileWriter.getBufferPool().getCurrentSize() + "#AllocateSize" + fileWriter.getBufferPool().getAllocatedSize());
                    synchronized (this) {
                        currentRunner = null;
                        currentTask = null;
                        // Drop an interrupt aimed at the finished task so it cannot reach the next one.
                        Thread.interrupted();
                    }
                } catch (InterruptedException e) {
                    // An interrupt, whether from cancelTask or from a resize, never ends the
                    // thread; the loop just continues.
                    e.printStackTrace();
                }
            }

        }


        public DownloadWorker(PriorityBlockingQueue<DownloadTaskInfo> queue, String threadName) {
            this.queue = queue;
            setName(threadName + " #" + threadCounter.getAndIncrement());
            // The counter was already incremented, so the writer gets the worker's suffix plus
            // one; for example, "WorkThead #0" gets writer number 1.
            fileWriter = new WriteThread(threadCounter.get());
            fileWriter.start();
        }

        public DownloadTaskInfo getCurrentTask() {
            return currentTask;
        }

        /**
         * Cancels only if this worker is running a task with the same unique id, and returns false
         * when idle or busy with another task. Interrupting the thread cuts short the progress
         * loop's one-second sleep, so the cancelled state is seen without waiting.
         */
        public synchronized boolean cancelTask(DownloadTaskInfo task, boolean userReuqestPaused) {
            if (currentRunner != null && currentTask != null) {
                if (currentTask.getUniqueId().equals(task.getUniqueId())) {
                    currentRunner.cancel(userReuqestPaused);
                    this.interrupt();
                    return true;
                }
            }
            return false;
        }

    }
}
