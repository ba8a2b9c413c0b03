/*
 * Wraps a WindowManager for one Activity and forwards each call to it, with two exceptions.
 * addView is dropped while the activity is finishing, and its failures are absorbed: a
 * BadTokenException is reported through DownloadStatReporter with the activity's class name, and
 * any exception finishes the activity. removeViewImmediate likewise swallows exceptions after
 * printing the stack trace.
 */
package com.mobile.indiapp.widget;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.stat.report.DownloadStatReporter;

/**
 * 系统WindowMananger包装类
 */
public class HackWindowManagerImpl implements WindowManager {

    public WindowManager wrapped;
    public Activity activity;
    public String activityName;

    public HackWindowManagerImpl(Activity activity, WindowManager wrapped) {
        this.wrapped = wrapped;
        this.activity = activity;
        // The class name is read once here for the BadToken report, so the activity must be
        // non-null at construction.
        activityName = this.activity.getClass().getName();
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        // 需要检查一下Activity状态
        if (activity != null && !activity.isFinishing()) {
            try {
                wrapped.addView(view, layoutParams);
            } catch (Exception e) {
                if (e instanceof BadTokenException) {
                    DownloadStatReporter.report("BadToken", activityName, "1");
                }
                // Skips finish() when the activity is already finishing.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public Display getDefaultDisplay() {
        return wrapped.getDefaultDisplay();
    }

    @Override
    public void removeView(View view) {
        wrapped.removeView(view);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams) {
        wrapped.updateViewLayout(view, layoutParams);
    }

    @Override
    public void removeViewImmediate(View view) {
        // Any exception from the wrapped removal is printed and swallowed rather than passed to
        // the caller.
        try {
            wrapped.removeViewImmediate(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
        wrapped.requestAppKeyboardShortcuts(receiver, deviceId);
    }

    @Override
    public android.graphics.Region getCurrentImeTouchRegion() {
        return wrapped.getCurrentImeTouchRegion();
    }

    public WindowManager getWrapped() {
        return wrapped;
    }

    public void setTakeDownOffset(int offsetX, int offsetY) {
    }
}
