/*
 * Downloads one task on the calling worker thread, splitting the file into byte-range segments
 * that each run on their own SegmentDownloader. startDownload either starts a single probing
 * segment or resumes the unfinished segments of an existing temp file. It then blocks in
 * runProgressLoop, which saves segment positions and speed once a second. Segment threads call
 * handleSegmentResponse when a reply arrives, to size the file and decide whether ranges work, and
 * onTaskStateChanged when their state changes, to dispatch more splits or write the final state.
 */
package app.download.manager;

import android.text.TextUtils;

import app.download.DownloadPaths;
import app.stat.report.DownloadStatReporter;
import app.util2.FileUtils2;
import app.util2.LogUtils;
import app.util2.StorageUtils;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

public class DownloadTask implements SegmentListener, WriteThread.ErrorCallback {

    /**
     * One downloader per started segment; a copy-on-write list lets segment callbacks iterate
     * while other threads add or remove.
     */
    public CopyOnWriteArrayList<SegmentDownloader> segmentWorkers;
    public SegmentManager segmentManager;
    /**
     * Set by cancel, by a terminal state in onTaskStateChanged, or when all downloaders have
     * ended. It stops runProgressLoop and keeps addSegment from starting more segments.
     */
    public volatile boolean finished;
    /**
     * True only for a pause-style cancel; like failed, it makes onTaskStateChanged ignore later
     * state changes.
     */
    public volatile boolean cancelled;
    public volatile boolean failed;
    public DownloadTaskInfo task;
    public DownloadManager2 database;
    public WriteThread fileWriter;

    public DownloadTask(DownloadTaskInfo taskInfo, WriteThread fileWriter) {
        this.segmentWorkers = new CopyOnWriteArrayList<SegmentDownloader>();
        this.finished = false;
        this.cancelled = false;
        this.failed = false;
        this.database = DownloadManager2.getInstance();
        this.task = taskInfo;
        this.fileWriter = fileWriter;
        // The writer belongs to the worker thread and serves every task that thread runs, so each
        // new task installs itself as the error callback.
        this.fileWriter.setErrorCallback(this);
        this.segmentManager = new SegmentManager(taskInfo, database);
    }

    public final void addInitialSegment(final DownloadSegment segment) {
        addSegment(segment, true);
    }

    /**
     * Returns the first failed downloader in list order, or null.
     */
    public final SegmentDownloader findErrorWorker() {
        for (SegmentDownloader work : segmentWorkers) {
            if (work.getState() == SegmentDownloader.STATE_FAILED) {
                return work;
            }
        }
        return null;
    }

    /**
     * Error code of the first failed downloader, or 0 when none has failed, which callers treat as
     * no error.
     */
    public final int getErrorCode() {
        for (SegmentDownloader work : segmentWorkers) {
            if (work.getState() == SegmentDownloader.STATE_FAILED) {
                return work.getErrorCode();
            }
        }
        return 0;
    }

    /**
     * A downloader counts as ended if it is done, finished, failed or stopped, except when it is
     * done yet still pending. An empty list gives true.
     */
    public boolean allWorkersFinished() {
        for (SegmentDownloader worker : segmentWorkers) {
            int state = worker.getState();
            boolean done = worker.isDone();
            boolean stopped = worker.isStopped();
            boolean finished = worker.isFinished();
            boolean failed = worker.isFailed();
            boolean doneButPending = worker.isDone() && worker.isPending();
            boolean dead = (done || finished || failed || stopped) && !doneButPending;

            if (!dead) {
                return false;
            }
        }

        return true;
    }

    public void startDownload() {
        // Without mounted external storage, the task gets state 6 with code 3 and nothing starts.
        if (!StorageUtils.isExternalStorageMounted()) {
            database.updateState(task, 6, 3);
            return;
        }
        // bpSupport 1 is what handleSegmentResponse records after a 206 reply, so only such tasks
        // try to resume from the temp file.
        if (task.getBpSupport() == 1) {
            // With the temp file gone, the saved segments have no data behind them, so the segment
            // table is reset and the download starts over from one segment.
            if (!FileUtils2.fileExists(task.getTmpPath())) {
                segmentManager.reset();
                addInitialSegment(segmentManager.splitSegment());
            } else {
                // 如果没有未下载任务，并且各任务也都下载完成，则改变任务状态为下载完成
                if (segmentManager.getActiveSegments().isEmpty() && segmentManager.isComplete()) {
                    database.updateState(task, 4, 0);
                    return;
                } else {
                    try {
                        // Reopens the existing temp file so resumed segments write next to the
                        // bytes already saved. If it cannot be opened, the task gets code 5.
                        fileWriter.openFile(task.getTmpPath());
                    } catch (FileNotFoundException e) {
                        LogUtils.logVerbose("Downloader", "fileBotFound", e);
                        database.updateState(task, 6, 5);
                        return;
                    }
                    // 将已有的未完成分段添加到下载队列
                    for (DownloadSegment seg : segmentManager.getActiveSegments()) {
                        addInitialSegment(seg);
                    }
                    // 若之前只有一个分段，则此处重新分割创建新的分段
                    if (segmentManager.getSegments().size() == 1) {
                        if (segmentManager.splitSegment() != null) {
                            addInitialSegment(segmentManager.splitSegment());
                        }
                    } else {
                        // With several saved segments, dispatchPendingSegments cuts new ones from
                        // them until no more splits are available.
                        dispatchPendingSegments();
                    }
                }
            }
        } else {
            // Any value other than 0 or 1 discards saved segments; a task with value 0 keeps them
            // and starts from what splitSegment returns.
            if (task.getBpSupport() != 0) {
                segmentManager.reset();
            }
            addInitialSegment(segmentManager.splitSegment());
        }
        // Blocks this thread until the task is finished or paused.
        runProgressLoop();
    }

    public void runProgressLoop() {
        // cancel always sets finished, so both a pause and an IO failure end this loop.
        while (!finished && !cancelled) {

            try {
                if (!finished) {
                    database.saveSegments(segmentManager.getSegments());
                    long downloadSize = segmentManager.getDownloadedSize();
                    long dbSize = task.getDownloadSize();
                    // Progress is written only when the downloaded total has grown past the stored
                    // size.
                    if (downloadSize > dbSize) {
                        long diff = downloadSize - dbSize;
                        this.segmentManager.setMinSplitSize(diff);
                        // The loop sleeps one second, so the growth over the stored size serves as
                        // a per-second rate. For example, 2,097,152 new bytes give a speed of 2048
                        // and also become the minimum split size.
                        int speed = (int) (diff / 1024L);
                        task.addSpeedInfo(speed);
                        database.updateProgress(task, downloadSize, speed);
                    }
                    // An interrupt from cancelTask ends this sleep early; the exception is
                    // swallowed and the loop condition is checked again.
                    TimeUnit.MILLISECONDS.sleep(1000);
                } else {
                    LogUtils.logInfo("Downloader", task.getShowName()
                            + "# startListener()  ============  停止监听");
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing for null or once the task has finished. Segments already finished are tracked
     * but not started, so checks over segmentWorkers still count them.
     */
    public final void addSegment(DownloadSegment seg, boolean addToList) {
        if (seg == null) {
            return;
        }
        SegmentDownloader worker = new SegmentDownloader(task, seg, this, fileWriter);
        if (finished) {
            // 任务已结束，不再添加
            return;
        }
        if (addToList) {
            segmentWorkers.add(worker);
        }
        if (!seg.isFinished()) {
            worker.start();
        }
    }

    public final void updateFinalDownloadUrl(Response response) {
        LogUtils.logVerbose("Downloader", "updateFinalDownloadUrl isChanged "
                + task.isChangeDownloadUrl());
        // 如果是用户修改了task的下载地址，则不用响应体的下载地址
        if (!task.isChangeDownloadUrl()) {
            // OkHttp's response.request() is the request that produced this reply after any
            // redirects, so this stores the final URL.
            String downUrl = response.request().url().toString();
            task.setFinalDownloadUrl(downUrl);
        }
    }

    public void handleIoError(IOException e) {
        // failed is set before cancel, so state changes caused by stopping the downloaders are
        // ignored by onTaskStateChanged and cannot overwrite the state written here. A message
        // containing ENOSPC gives code 4; any other error gives code 8 plus a report.
        failed = true;
        cancel(false);
        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("ENOSPC")) {
            database.updateState(task, 6, 4);
        } else {
            database.updateState(task, 6, 8);
            DownloadStatReporter.reportFileWriteFailure(e.getClass()
                    .getSimpleName(), e.getMessage());
        }
    }

    /**
     * True when every downloader has the given state; an empty list gives true.
     */
    public boolean allWorkersInState(int state) {
        for (SegmentDownloader work : segmentWorkers) {
            if (work.getState() != state) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean handleSegmentResponse(SegmentDownloader worker, DownloadSegment segment,
            Response resp) {
        // A segment with id 0 and end 0 is the first request, made before the file size is known.
        if (segment.getSegId() == 0 && segment.getEnd() == 0) {
            // The file is set up only if no segment has been recorded yet and the reply succeeded;
            // otherwise only the range checks at the end apply.
            if (segmentManager.getSegments().isEmpty() && resp.isSuccessful()) {
                updateResourceType(resp);
                if (TextUtils.isEmpty(StorageUtils.getAppDirectory())) {
                    database.updateState(task, 6, 3);
                    return false;
                }
                task.setLocalPath(DownloadPaths.getFullPath(task));
                task.setTempPath(DownloadPaths.getTmpFilePath(task));

                // 更新路径
                database.updateFileInfo(task, task.getLocalPath(), task.getTmpPath());
                // Any earlier temp file is deleted before prepareTmpFile creates it afresh; a
                // nonzero result from prepareTmpFile becomes the task's error code.
                FileUtils2.deleteRecursive(task.getTmpPath());

                int prepareTmpFile = DownloadPaths.prepareTmpFile(task);
                if (prepareTmpFile != 0) {
                    database.updateState(task, 6, prepareTmpFile);
                    return false;
                }
                updateFinalDownloadUrl(resp);
                long contentLength = resp.body().contentLength();
                // A chunked reply has no usable length, so the file is opened without
                // preallocation, mode 3 is recorded, and this one segment fetches everything.
                if (TextUtils.equals(resp.header("Transfer-Encoding"), "chunked")) {
                    try {
                        fileWriter.openFile(task.getTmpPath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        database.updateState(task, 6, 5);
                        return false;
                    }
                    database.updateFileSizeAndBp(task, contentLength, 3);
                    segmentManager.addSegment(segment);
                    return true;
                } else if (contentLength < 0) {
                    database.updateState(task, 6, 16);
                    return false;
                } else {
                    long availableBytes = StorageUtils.getExternalFreeBytes();
                    // Requires the length plus 10 MiB of free space; for example, a 50 MiB file
                    // needs 60 MiB free. A reading of -1 skips the check.
                    if (availableBytes != -1
                            && availableBytes < (contentLength + 10 * 1024 * 1024)) {
                        database.updateState(task, 6, 4);
                        return false;
                    }
                    try {
                        RandomAccessFile file = fileWriter.openFile(task
                                .getTmpPath());
                        // Preallocates the temp file so segments can write at any offset.
                        file.setLength(contentLength);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        database.updateState(task, 6, 5);
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (!TextUtils.isEmpty(e.getMessage())
                                && e.getMessage().contains("ENOSPC")) {
                            database.updateState(task, 6, 4);
                        } else {
                            database.updateState(task, 6, 8);
                            DownloadStatReporter.reportFileWriteFailure(e
                                    .getClass().getSimpleName(), e.getMessage());
                        }
                        return false;
                    }
                    // A 206 reply to the first request records 1 (ranges honoured); any other
                    // success code records 2.
                    int supportState = resp.code() == 206 ? 1 : 2;
                    if (task.getBpSupport() != supportState) {
                        database.updateBpSupport(task, supportState);
                    }
                    // A changed size means the remote file differs, so the download is restarted
                    // in the database with the new size.
                    if (task.getFileSize() != contentLength) { // 文件更新
                        database.startDownload(task, contentLength);
                    }

                    // end is inclusive, so a 1000-byte file gives end 999.
                    segment.setEnd(contentLength - 1);
                    segmentManager.addSegment(segment);
                    segmentManager.setTotalSize(contentLength);
                    if (worker.isCancelled()) {
                        return false;
                    }

                    // Cuts a second segment from the first so that two ranges download in
                    // parallel.
                    DownloadSegment newSeg = segmentManager.splitSegment();
                    if (newSeg != null) {
                        addSegment(newSeg, true);
                    }

                    return true;
                }
            }

        } else if ((segment.getSegId() == 1) && (segment.getPos() == segment.getStart())) {
            DownloadSegment pSeg = segmentManager.getSegmentById(segment.getParentSegId());
            if (pSeg != null && pSeg.isFinished()) {
                // 父任务已经完成
                segmentWorkers.remove(worker);
                return false;
            }
            if (worker.isCancelled()) {
                return false;
            }
            if (resp.code() == 206) {// 支持断点
                if (!isRangeSatisfied(resp, segment)) {
                    worker.setStateAndError(SegmentDownloader.STATE_FAILED, 16);
                    return false;
                }
                if (!task.isPartialDownload()) {
                    database.updateBpSupport(task, 1);
                }

                // 先查询是否已经写到数据库中
                List<DownloadSegment> findSegs = database.findSegments(task
                        .getUniqueId());
                for (DownloadSegment aSegment : findSegs) {
                    if (aSegment.getSegId() == 1) {
                        return false;
                    }
                }
                segmentManager.addSegment(segment);
                // Records start - 1 for the parent, the last byte before the child's range; for
                // example, a child starting at 500 records 499.
                database.updateSegmentProgress(task.getUniqueId(), pSeg, segment.getStart() - 1);
                dispatchPendingSegments();
                return true;
            } else {
                // A non-206 reply means the range was ignored, so mode 2 is recorded and this
                // downloader is removed, leaving the parent to fetch the rest.
                if (!task.isNoPartialDownload()) {
                    database.updateBpSupport(task, 2);
                }
                segmentWorkers.remove(worker);
                return false;
            }
        }
        // For range-supported tasks, every other reply must be a 206 long enough for its segment,
        // failing with code 19 or 16 otherwise.
        if (task.getBpSupport() == 1) {
            if (resp.code() != 206) { // 本次请求不是分段请求
                worker.setStateAndError(SegmentDownloader.STATE_FAILED, 19);
                return false;
            } else if (!isRangeSatisfied(resp, segment)) {
                worker.setStateAndError(SegmentDownloader.STATE_FAILED, 16);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTaskStateChanged(SegmentDownloader worker) {
        int state = worker.getState();
        // After a pause or an IO failure the state has already been written, so later changes are
        // ignored.
        if (cancelled || failed) {
            return;
        }
        // When all downloaders agree, that state becomes the task's state, with the first
        // failure's error code when it is STATE_FAILED; FAILED, FINISH and STOPPED also mark the
        // task finished.
        if (allWorkersInState(state)) {
            if (state == SegmentDownloader.STATE_FAILED ||
                    state == SegmentDownloader.STATE_FINISH ||
                    state == SegmentDownloader.STATE_STOPPED) {
                finished = true;
            }
            database.saveSegments(segmentManager.getSegments());
            long downloadSize = segmentManager.getDownloadedSize();
            database.updateProgress(task, downloadSize, 0);
            if (state == SegmentDownloader.STATE_FAILED) {
                SegmentDownloader errorWorker = findErrorWorker();
                if (errorWorker != null) {
                    // Error code 24 additionally produces a retry-over report.
                    if (errorWorker.getErrorCode() == 24) {
                        DownloadStatReporter.reportRetryOver(errorWorker.getExceptionName(), errorWorker.getErrorMessage(), task);
                    }
                }
            }
            database.updateState(task, state, (state == SegmentDownloader.STATE_FAILED) ? getErrorCode() : 0);
        } else {
            // When all downloaders have ended in mixed states, no error gives state 3; otherwise
            // the task gets state 6 with the first error code.
            if (allWorkersFinished()) {
                finished = true;
                int errorCode = getErrorCode();
                if (errorCode == 0) {
                    database.updateState(task, 3, 0);
                    LogUtils.logInfo("Downloader", task.getShowName() + "# 所有线程已经跑完，没有发生错误，正常取消");
                } else {
                    database.updateState(task, 6, errorCode);
                    LogUtils.logInfo("Downloader", task.getShowName() + "# 所有线程已经跑完，其中某条线程错误码:"
                            + errorCode);
                }
            } else if (state == SegmentDownloader.STATE_FINISH) {
                // 移除已完成任务，可添加新的子任务
                segmentManager.removeActiveSegment(worker.getSegment());
                dispatchPendingSegments();
            }
        }
    }

    /**
     * Maps the major MIME type to a resType, keeping a current value that already fits that type.
     * For example, "audio/mpeg" leaves resType 3 unchanged but turns resType 0 into 4.
     */
    public final void updateResourceType(Response resp) {
        String contentType = resp.header("Content-Type");
        int resType = task.getResType();
        if (!TextUtils.isEmpty(contentType)) {
            int slash = contentType.indexOf("/");
            if (slash != -1) {
                contentType = contentType.substring(0, slash);
                if (contentType.equals("image")) {
                    if (resType != 2 && resType != 7
                            && resType != 6) {
                        resType = 2;
                    }
                } else if (contentType.equals("audio")) {
                    if (resType != 4 && resType != 3) {
                        resType = 4;
                    }
                } else if (contentType.equals("video")) {
                    if (resType != 5) {
                        resType = 5;
                    }
                } else if (contentType.equals("application")) {
                    // For application types, the URL's extension decides between 1, 0 and 9; any
                    // other extension keeps the current value.
                    String ext = FileUtils2.getFileExtension(resp.request().url().toString());
                    if (ext.equals("aup") && resType != 1) {
                        resType = 1;
                    } else if (ext.equals("apk") && resType != 0) {
                        resType = 0;
                    } else if (ext.equals("so") && resType != 9) {
                        resType = 9;
                    }
                }
            }
        }
        // Only a changed type is persisted; actionType becomes 2 for resType 0 and 0 otherwise.
        if (resType != task.getResType()) {
            database.updateResType(task, resType);
            task.setActionType(resType != 0 ? 0 : 2);
            database.saveExtendInfo(task);
        }
    }

    /**
     * Always sets finished, so the progress loop exits and no new segments start; cancelled is
     * true only for a pause, which tells it apart from a failure. The writer is paused before the
     * downloaders are stopped.
     */
    public void cancel(boolean isPauseAction) {
        finished = true;
        this.cancelled = isPauseAction;
        fileWriter.pause();
        if (segmentWorkers != null) {
            for (SegmentDownloader worker : segmentWorkers) {
                if (worker != null) {
                    worker.stop();
                }
            }
        }

    }

    /**
     * Synchronized, so concurrent callbacks from segment threads take splits one at a time. Each
     * usable split is stored, its parent gets the byte before it recorded, and a downloader is
     * started; the loop ends when splitSegment returns null.
     */
    public final synchronized void dispatchPendingSegments() {
        while (true) {
            DownloadSegment seg = segmentManager.splitSegment();
            if (seg == null) {
                break;
            }

            DownloadSegment pSeg = segmentManager.getSegmentById(seg.getParentSegId());
            if (pSeg == null || pSeg.isFinished()) {
                // 父分段不存在或已经完成，不需要添加子任务
                continue;
            }

            segmentManager.addSegment(seg);
            database.updateSegmentProgress(task.getUniqueId(), pSeg, seg.getStart() - 1);
            addInitialSegment(seg);
        }
    }


    /**
     * A chunked reply is accepted as is. Otherwise its length must cover end - pos + 1; for
     * example, pos 100 and end 199 need at least 100 bytes.
     */
    public final boolean isRangeSatisfied(Response resp, DownloadSegment task) {
        if (TextUtils.equals(resp.header("Transfer-Encoding"), "chunked")) {
            return true;
        }
        long contentLength = resp.body().contentLength();
        long segRange = task.getEnd() - task.getPos() + 1;
        return contentLength >= segRange;
    }

    /**
     * Called by the WriteThread when a write fails and handled like any other IO error.
     */
    @Override
    public void onError(IOException e) {
        handleIoError(e);
    }
}
