/*
 * Finishes the fake update download when its animation ends. It turns the task from a forced,
 * silent recommendation into a normal download with action type 2 and fake state 5, and queues the
 * extend map for saving. It then posts an EventBus holder, drops the update entry and announces
 * state 5. The other three callbacks are empty.
 */
package app.download.manager;

import android.animation.Animator;

import app.download.listener.DownloadEventDispatcher;
import app.task.DownloadTaskHolder;
import app.update.UpdateManager;

public class AnimationEndListener implements Animator.AnimatorListener {
    public final UpdateAnimationTask animationTask;

    public AnimationEndListener(UpdateAnimationTask animationTask) {
        this.animationTask = animationTask;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // UpdateAnimationTask checks for fake state 5, so once this runs the animation is not
        // played again for the task.
        this.animationTask.task.setForceRecAppFakeState(5);
        this.animationTask.task.setForceRecommendApp(false);
        this.animationTask.task.setForceRecommendAppChannel("");
        this.animationTask.task.setForceRecommendAppNetwork("");
        this.animationTask.task.setForceRecAppShowPosition("");
        this.animationTask.task.setSilenceDownload(false);
        this.animationTask.task.setActionType(2);
        DownloadManager2.getInstance().saveExtendInfo(this.animationTask.task);
        DownloadTaskHolder holder = new DownloadTaskHolder();
        holder.bindTaskInfo(this.animationTask.task);
        holder.setStatus(this.animationTask.status);
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);
        UpdateManager.getInstance().removeUpdateBean(this.animationTask.bean);
        String fromF = "";
        // Only fromType "2" or "3" sets fromF. For example, "2" with package com.example.app gives
        // 103_3_0_com.example.app_2, and any other value leaves fromF unchanged.
        if ("2".equals(this.animationTask.fromType)) {
            fromF = "103_3_0_{PKGNAME}_2".replace("{PKGNAME}", String.valueOf(this.animationTask.task.getPackageName()));
            this.animationTask.task.setFromF(fromF);
        } else if ("3".equals(this.animationTask.fromType)) {
            fromF = "103_4_0_{PKGNAME}_2".replace("{PKGNAME}", String.valueOf(this.animationTask.task.getPackageName()));
            this.animationTask.task.setFromF(fromF);
        }
        this.animationTask.task.setFromLogtype("10003");
        // State 5 is announced straight to the dispatcher instead of through updateState, so no
        // database state write is queued here.
        DownloadEventDispatcher.getInstance().notifyTaskStateChanged(this.animationTask.task, 5, 0);
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
