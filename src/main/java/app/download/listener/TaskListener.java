/*
 * Callback contract for task-level events: general updates, size changes and state transitions,
 * each with the task info.
 */
package app.download.listener;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

public interface TaskListener
{
    /*
     * 用于下载任务更新
     */
    public void onTaskUpdated(DownloadTaskInfo taskInfo);

    public void onTaskSizeChanged(DownloadTaskInfo taskInfo, long size);

    public void onTaskStateChanged(DownloadTaskInfo taskInfo, int oldState, int newState);
}
