/*
 * Measures startup time once per process. record copies the launch and Application-creation times
 * from BaseApplication. reportStartup posts to the first screen's decor view, so the reading is
 * taken when the main thread reaches that post, and the result goes to
 * DownloadStatReporter.noopLong.
 */
package app.core2;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import app.stat.report.DownloadStatReporter;
import app.util2.LogUtils;

import com.mobile.indiapp.common.BaseApplication;

public class StartupTimer {

    public static long startTimeMillis;
    public static long firstDrawTime;
    public static long appCreateTime;
    public static boolean hasReported = false;

    /**
     * Report Application Startup time for statistics.
     */
    public static void reportStartup(Activity activity) {
        if (hasReported) {
            return;
        }
        // Set before posting, so any later call returns at once, even one made before the post has
        // run.
        hasReported = true;

        final long startUptime = SystemClock.uptimeMillis();

        final View scrollView = activity.getWindow().getDecorView();

        scrollView.post(new Runnable() {
            @Override
            public void run() {

                firstDrawTime = SystemClock.uptimeMillis();

                long defaultPageLoadingTime = firstDrawTime - startTimeMillis;

                // Over 10 s, the direct difference is replaced by the time from this call to the
                // post plus launch-to-creation. Example: startTimeMillis 1000, appCreateTime 1400,
                // startUptime 20000 and firstDrawTime 20500 give 19500 direct, so 500 + 400 = 900
                // is reported.
                if (defaultPageLoadingTime > 10000) {
                    long startTime1 = firstDrawTime - startUptime;
                    long startTime2 = appCreateTime - startTimeMillis;
                    long startTime = startTime1 + startTime2;
                    LogUtils.logDebug("此次正常启动时间：" + startTime + ", 异常启动时间：" + defaultPageLoadingTime);
                    DownloadStatReporter.noopLong(startTime);
                } else {
                    LogUtils.logDebug("此次正常启动时间：" + defaultPageLoadingTime);
                    DownloadStatReporter.noopLong(defaultPageLoadingTime);
                }
            }
        });
    }

    public static void recordStartTimes() {
        startTimeMillis = BaseApplication.launchUptime;
        appCreateTime = BaseApplication.appCreateTime;
    }

    /**
     * Called by the first screen once it is created; the times are read when reportStartup's post runs.
     */
    public static void record(Activity activity) {
        recordStartTimes();
    }
}
