/*
 * Turns each frame of the update animation into fake progress. The animated fraction, which runs
 * from 0 to 1, scales the file size into a download size and scales speedBase into a speed, and
 * the new size goes straight to the dispatcher.
 */
package app.download.manager;

import android.animation.ValueAnimator;

import app.download.listener.DownloadEventDispatcher;

public class AnimationProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final UpdateAnimationTask animationTask;
    public final double speedBase;

    public AnimationProgressListener(UpdateAnimationTask animationTask, double speedBase) {
        this.animationTask = animationTask;
        this.speedBase = speedBase;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Float animatedValue = (Float) animation.getAnimatedValue();
        // For example, a 10,000,000-byte file at fraction 0.25 reports 2,500,000 bytes. Nothing is
        // written to the database.
        long fakeDownloadSize = (long) (this.animationTask.task.getFileSize() * animatedValue.floatValue());
        this.animationTask.task.setDownloadSize(fakeDownloadSize);
        double speed = this.speedBase;
        double floatValue = animatedValue.floatValue();
        Double.isNaN(floatValue);
        this.animationTask.task.setDownloadSpeed(speed * floatValue);
        DownloadEventDispatcher.getInstance().notifyTaskSizeChanged(this.animationTask.task, fakeDownloadSize);
    }
}
