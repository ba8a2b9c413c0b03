/*
 * Runs one download-progress update on the main thread for its ProgressTask. It reads the ad
 * link's progress from the SDK config and animates the bar and label, then stops the shared timer
 * once the page is finishing or the download is done.
 */
package com.fennovo.ad.api.video.detail;

import android.os.Build;

import app.ads.AdSdkManager;

import com.ixnobex.feature.ad.sdk.R;


public class ProgressUpdateRunnable implements Runnable {

    public final ProgressTask task;

    public ProgressUpdateRunnable(ProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // If the activity is finishing or destroyed, the timer is cancelled and cleared so no more
        // ticks are posted; isDestroyed is checked only on API levels that have it.
        if (task.activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && task.activity.isDestroyed())) {
            if (AdVideoDetailActivity.getProgressTimer(task.activity) != null) {
                AdVideoDetailActivity.getProgressTimer(task.activity).cancel();
                AdVideoDetailActivity.setProgressTimer(task.activity, null);
            }
            return;
        }
        int progress = (int) AdSdkManager.getInstance().getConfig().getDownloadProgress(AdVideoDetailActivity.getAdObject(task.activity).getLink());
        // At 100 or more the bar is animated to exactly 100, the finished background and detail
        // text are set, and the timer is stopped; below 100 the label shows the truncated
        // percentage, such as "42%".
        if (progress >= 100) {
            task.activity.animateProgress(task.bar, 100);
            AdVideoDetailActivity.getActionFrame(task.activity).setBackgroundDrawable(task.activity.getResources().getDrawable(R.drawable.action_bar_frame_bac));
            task.label.setText(AdVideoDetailActivity.getDetailText(task.activity));

            if (AdVideoDetailActivity.getProgressTimer(task.activity) != null) {
                AdVideoDetailActivity.getProgressTimer(task.activity).cancel();
                AdVideoDetailActivity.setProgressTimer(task.activity, null);
            }
        } else {

            task.activity.animateProgress(task.bar, progress);
            AdVideoDetailActivity.getActionFrame(task.activity).setBackgroundDrawable(task.activity.getResources().getDrawable(R.drawable.action_bar_frame_download_bac));
            task.label.setText(progress + "%");
        }
    }
}
