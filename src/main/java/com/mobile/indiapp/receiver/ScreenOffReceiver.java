/*
 * Shows a lock-screen message dialog or the locker screen each time the screen turns off.
 * register() attaches a new instance to the application context for screen-off broadcasts.
 * onScreenOff then queues lockCheckTask on WorkerThread to run one second later. That task first
 * tries to start a dialog for the next queued lock message. If there is none, it marks the shared
 * LockStateHolder state "LOCKER" and opens the locker on the main thread. If a dialog was started,
 * the locker is opened two seconds later, and only if the state then still reads "LOCKER".
 */
package com.mobile.indiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core2.WorkerThread;
import app.locker.screen.WallpaperBlurManager;
import app.log.MessageLogger;
import app.message.manager.LockMessageManager;
import app.update.LockStateHolder;

import com.mobile.indiapp.activity.LockDialogActivity;
import com.mobile.indiapp.biz.locker.LockerReceiver;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.ArrayList;

public class ScreenOffReceiver extends BroadcastReceiver {

    static {
        new ArrayList<>();
    }

    /**
     * Android delivers ACTION_SCREEN_OFF only to receivers registered at runtime, so this receiver
     * is registered through the application context rather than declared. Each call registers one
     * more instance.
     */
    public static void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ScreenOffReceiver receiver = new ScreenOffReceiver();
        NineAppsApplication.getInstance().registerReceiver(receiver, filter);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only screen-off leads to any work; screen-on is compared and ignored. Any exception is
        // printed, so a failure never propagates out of the broadcast callback.
        try {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                onScreenOff();
            } else {
                Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final boolean showLockDialog() {
        // A null result means no lock message is waiting, so false is returned and the caller
        // falls back to the locker.
        MessageModel messageModel = LockMessageManager.getInstance().pollNextMessage();
        MessageLogger.verbose("ScreenOffReceiver.onReceive [message:%s]", messageModel);
        if (messageModel != null) {
            Context context = NineAppsApplication.getInstance();
            LockDialogActivity.startLockDialog(context, messageModel);
            return true;
        } else {
            return false;
        }
    }

    public final void showLocker() {
        // The locker opens only when LockerReceiver.canOpenLocker allows it; otherwise this does
        // nothing.
        if (LockerReceiver.canOpenLocker(NineAppsApplication.getInstance())) {
            WallpaperBlurManager.getInstance().launchLocker();
        }
    }

    public final void onScreenOff() {
        // Removing before posting makes several screen-offs within 1000 ms restart the delay, so
        // only one check runs.
        WorkerThread.removeTask(lockCheckTask);
        WorkerThread.postTaskDelayed(lockCheckTask, 1000L);
    }

    /**
     * Runs on the worker thread. Both paths hand locker work to the main handler, and the state
     * writes happen before that work is posted.
     */
    public Runnable lockCheckTask = new Runnable() {
        @Override
        public void run() {

            if (!tryShowLockDialog(ScreenOffReceiver.this)) {
                BaseApplication.postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        LockStateHolder.getInstance().setState("LOCKER");
                        showLockerFor(ScreenOffReceiver.this);
                    }
                });
            } else {
                // A locker held from an earlier screen-off would stand ahead of this dialog.
                LockStateHolder.getInstance().removeLock("LOCKER");
                // The dialog state is written first and "LOCKER" last, so getState in the delayed
                // check below sees "LOCKER" unless something changes it within the 2000 ms.
                LockStateHolder.getInstance().setState("LOCK_DIALOG");
                LockStateHolder.getInstance().setState("LOCKER");
                // After 2000 ms on the main thread the locker opens only if the state is still
                // "LOCKER"; any other state set in between suppresses it.
                BaseApplication.postToMainHandlerDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String state = LockStateHolder.getInstance().getState();
                        if ("LOCKER".equals(state)) {
                            showLockerFor(ScreenOffReceiver.this);
                        }
                    }
                }, 2000L);

            }
        }
    };

    /**
     * These static helpers let the anonymous Runnables call the outer receiver's instance methods
     * through ScreenOffReceiver.this.
     */
    public static boolean tryShowLockDialog(ScreenOffReceiver receiver) {
        return receiver.showLockDialog();
    }
    public static void showLockerFor(ScreenOffReceiver receiver) {
        receiver.showLocker();
    }
}
