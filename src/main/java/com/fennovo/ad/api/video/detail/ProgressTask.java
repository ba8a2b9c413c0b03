/*
 * Runs on the activity's Timer thread on each tick and passes the progress update to the main
 * thread through a ProgressUpdateRunnable, because the views may only be changed there.
 */
package com.fennovo.ad.api.video.detail;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.TimerTask;

public class ProgressTask extends TimerTask {

    public final ProgressBar bar;
    public final TextView label;
    public final AdVideoDetailActivity activity;

    public ProgressTask(AdVideoDetailActivity activity, ProgressBar bar, TextView label) {
        this.activity = activity;
        this.bar = bar;
        this.label = label;
    }

    @Override
    public void run() {
        // 在主线程更新下载进度
        new Handler(Looper.getMainLooper()).post(new ProgressUpdateRunnable(this));
    }
}
