/*
 * Callback contract for a task's download speed and progress updates.
 */
package app.download.listener;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

public interface StatusListener
{
    public void onSpeedChanged(DownloadTaskInfo taskInfo, int speed);

    public void onProgress(DownloadTaskInfo taskInfo, int progress);
}
