/*
 * Polls for remote config on the main thread: schedule stores the interval and posts this
 * runnable, and each run fetches through the presenter and reposts itself until cancel removes it.
 */
package app.config.value;

import com.ixnobex.feature.remoteconfig.ConfigPresenter;

import app.logging.AppLogger;

/**
 * 配置拉取定时轮询器
 */
public final class FetchScheduler implements Runnable {

    /**
     * 间隔多少秒
     */
    public long intervalSeconds;


    public final void schedule(long intervalInSeconds) {
        this.intervalSeconds = intervalInSeconds;
        if (intervalInSeconds <= 0) {
            cancel();
            AppLogger.warn("config", "intervalInSeconds can't <= 0");
            return;
        }
        // Removing first keeps a single pending run when schedule is called again.
        ConfigUtils.getMainHandler().removeCallbacks(this);
        ConfigUtils.getMainHandler().postDelayed(this, intervalInSeconds * 1000);
    }

    @Override
    public void run() {
        ConfigPresenter.Companion.fetch();
        ConfigUtils.getMainHandler().postDelayed(this, intervalSeconds * 1000);
    }

    public final void cancel() {
        ConfigUtils.getMainHandler().removeCallbacks(this);
    }
}
