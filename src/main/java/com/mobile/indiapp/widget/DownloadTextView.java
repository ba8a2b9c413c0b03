/*
 * Shows a badge with the number of tasks that `DownloadTaskHelper.countDownloading()` reports. The
 * badge registers with the download event dispatcher when attached and unregisters when detached.
 * It recounts on attach, whenever the `showCount` flag is toggled, and on the listener callbacks
 * that pass their filters. The badge is hidden whenever the count is zero or counting is switched
 * off.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mobile.indiapp.R;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import app.download.DownloadTaskHelper;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.StatusListener;
import app.download.listener.TaskListener;

public class DownloadTextView extends TextView implements StatusListener, TaskListener {
    public boolean showCount = true;

    public DownloadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DownloadTextView(Context context) {
        super(context);
    }


    public final void applyStyle() {
        Drawable d = getContext().getResources().getDrawable(R.drawable.shape_downloadmanager_numberbg);
        setBackground(d);

        Integer color = getResources().getColor(R.color.white);
        if (color != null) {
            setTextColor(color.intValue());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        DownloadEventDispatcher.getInstance().addStatusListener(this);
        DownloadEventDispatcher.getInstance().addTaskListener(this);

        applyStyle();
        // Recounts on attach because events that fire while the view is detached are not delivered
        // to it.
        updateCount();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        DownloadEventDispatcher.getInstance().removeStatusListener(this);
        DownloadEventDispatcher.getInstance().removeTaskListener(this);
    }

    public final void updateCount() {
        int count = DownloadTaskHelper.countDownloading();
        // `INVISIBLE` rather than `GONE` keeps the badge's layout space, so surrounding views do
        // not shift when the count reaches zero.
        if(count > 0 && showCount) {
            setText(String.valueOf(count));
            setVisibility(VISIBLE);
        } else {
            setText(String.valueOf(0));
            setVisibility(INVISIBLE);
        }
    }

    public void setDownloadCountNotice(boolean isShow){
        showCount = isShow;
        updateCount();
    }


    @Override
    public void onTaskUpdated(DownloadTaskInfo taskInfo) {
    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo taskInfo, int oldState, int curState) {
        // Only transitions that leave the task completed change the count; every other state
        // change is ignored.
        if(taskInfo.isCompleted()) {
            updateCount();
        }
    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo taskInfo, long size) {
    }

    @Override
    public void onProgress(DownloadTaskInfo taskInfo, int progress) {

        // Silent downloads never trigger a recount from this callback, whatever their progress
        // value.
        if(progress == 3 && !taskInfo.isSilenceDownload()){
            updateCount();
        }
    }

    @Override
    public void onSpeedChanged(DownloadTaskInfo taskInfo, int speed) {

        // Same filter as `onProgress`, applied to the speed value instead: non-silent tasks only.
        if (speed == 8 && !taskInfo.isSilenceDownload()) {
                updateCount();
            }
    }
}
