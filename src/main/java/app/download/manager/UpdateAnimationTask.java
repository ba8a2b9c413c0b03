/*
 * Posted to the main thread by startUpdateAnimation. When the task's fake state is not yet 5, it
 * marks it 2 and runs an accelerating 0-to-1 ValueAnimator. Its frames feed
 * AnimationProgressListener and its end runs AnimationEndListener.
 */
package app.download.manager;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;

import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

public class UpdateAnimationTask implements Runnable {
    public final int status;
    public final AppUpdateBean bean;
    public final String fromType;
    public final DownloadTaskInfo task;

    public UpdateAnimationTask(DownloadManager2 downloadManager2, DownloadTaskInfo downloadTaskInfo, int state, AppUpdateBean appUpdateBean, String fromType) {
        this.task = downloadTaskInfo;
        this.status = state;
        this.bean = appUpdateBean;
        this.fromType = fromType;
    }

    // Plays a one-second fake download progress for a task whose file is already there.
    @Override
    public void run() {
        if (this.task != null) {
            // AnimationEndListener sets fake state 5, so a finished animation is not played again.
            // A null task does nothing.
            if (this.task.getForceRecAppFakeState() != 5) {
                this.task.setForceRecAppFakeState(2);
                // speedBase is the file size divided by 1024. For example, 2,048,000 bytes gives
                // 2000.0, the speed shown at the final frame.
                double speedBase = this.task.getFileSize();
                Double.isNaN(speedBase);
                speedBase = (speedBase / 1024.0d) / 1.0d;
                ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addUpdateListener(new AnimationProgressListener(this, speedBase));
                animator.addListener(new AnimationEndListener(this));
                animator.setDuration(1000);
                animator.start();
            }
        }
    }
}
