package app.update;

import app.download.DownloadTaskHelper;
import app.ui.widget.AppDownloadHelper;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * Starts the download of an app the screens show (AppDetails), through AppDownloadHelper: a
 * finished download of the same version is installed, else a download task is created.
 */
public class GpProxyDownloader {

    private static volatile GpProxyDownloader instance;

    public static GpProxyDownloader getInstance() {
        if (instance == null) {
            synchronized (GpProxyDownloader.class) {
                if (instance == null) {
                    instance = new GpProxyDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 1 when the download was started, 0 when there is nothing to download.
     *
     * @param updateType 1 for an incremental update, 0 for a full package
     * @param fromF      the place the download was started from
     * @param statPage   the page reported with it
     * @param logType    the log type reported with the task ("10003", "10015", ...)
     */
    public int startDefaultProxyDownload(AppDetails details, int updateType, String fromF, String statPage, String logType) {
        return startProxyDownload(details, updateType, -1, fromF, statPage, logType);
    }

    public int startProxyDownload(AppDetails details, int updateType, int position, String fromF, String statPage, String logType) {
        if (details == null) {
            return 0;
        }
        if (details.isSilence()) {
            // the night auto update: a silent, wifi-only task the auto update manager keeps apart
            DownloadTaskInfo task = DownloadTaskHelper.buildTaskFromAppDetails(details);
            task.setFromF(fromF);
            task.setFromLogtype(logType);
            DownloadController.getInstance().startTask(task);
            return 1;
        }
        AppDownloadHelper.startDownload(details, fromF, logType);
        return 1;
    }
}
