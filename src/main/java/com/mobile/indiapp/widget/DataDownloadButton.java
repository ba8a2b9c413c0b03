/*
 * Download button for a data pack that downloads an archive and then has it unzipped instead of
 * installing it. Download manager callbacks (onTaskSizeChanged, onTaskStateChanged) and the data
 * pack manager listener each feed into refreshState or updateDownloadStatus. These map task states
 * to button states 0 to 6, and setButtonUI renders each state. onClick then dispatches on the
 * stored buttonState. The listener is registered while attached to a window, and downloadTask is
 * refreshed from the download manager whenever a matching task is found.
 */
package com.mobile.indiapp.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.util2.LogUtils;
import app.util2.ToastUtils;
import app.util2.SystemUtils;
import app.dialog2.ConfirmDialog;
import app.update.DataPackManager;
import app.update.DownloadController;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class DataDownloadButton extends DownloadButton {

    /**
     * Listens for data pack results. Results for tasks other than this button's current
     * downloadTask are ignored. Code 1 triggers a full refreshState; any other code shows state 4,
     * whose text reads unzip.
     */
    public DataPackManager.DataPackListener downloadListener = new DataPackManager.DataPackListener() {
        @Override
        public void onResult(DownloadTaskInfo task, int code) {
            if (task == null || downloadTask == null) {
                return;
            }
            if (!TextUtils.equals(task.getUniqueId(), downloadTask.getUniqueId())) {
                return;
            }
            if (code != 1) {
                setButtonUI(4);
            } else {
                refreshState();
            }
        }
    };

    public DataDownloadButton(Context context) {
        super(context);
    }

    public DataDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DataDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These event hooks are left empty without calling super, so the base button's handling of
     * them does not run here; progress arrives through the task size and state callbacks instead.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onPackageFound(PackageInfo info) {
    }

    @Override
    public void onPackageMissing(String pkgName) {
    }

    @Override
    public void onTaskUpdated(DownloadTaskInfo task) {
    }

    /**
     * State 4 reuses the base retry look with the unzip label, so tapping it leads to
     * openDownloadedFile.
     */
    @Override
    public void setRetryUI() {
        super.setRetryUI();
        buttonText.setText(R.string.unzip);
    }

    @Override
    public void setOpenUI() {
        super.setOpenUI();
        buttonText.setText(context.getResources().getString(R.string.succeed));
    }

    /**
     * If the download manager already holds a completed task for this app, it is unzipped
     * directly. Otherwise a task of resource type 8 is built, enqueued and stored as downloadTask,
     * and a toast says it will unzip when done. Always reports true.
     */
    @Override
    public boolean startDownload() {
        boolean hasDownloaded = false;
        if (app != null) {
            DownloadTaskInfo unZipTask = DownloadManager2.getInstance()
                    .getDownloadTasks().get(DownloadTaskHelper.getTaskId(this.app));
            if (unZipTask != null && unZipTask.isCompleted()) {
                hasDownloaded = true;
            }
        }

        if (hasDownloaded) {
            unzipDataPackage();
        } else {
            downloadTask = DownloadTaskHelper
                    .buildTask(8, this.app, 3);
            DownloadController.getInstance().enqueueTask(downloadTask);
            ToastUtils.showToastResAsync(R.string.auto_unzip_after_downloading);
        }
        return true;
    }

    /**
     * Shown only when the context is a live Activity. The positive button only dismisses; the
     * negative button deletes the task by downloadTask's id, with the second argument true.
     */
    public final void showDeleteDialog() {
        if (this.getContext() instanceof Activity && SystemUtils
                .isActivityAlive(this.getContext())) {
            final ConfirmDialog dialog = ConfirmDialog.create(context);
            dialog.setTitle(context.getString(R.string.data_pack_delete));
            dialog.setPositiveText(context.getString(R.string.check_update_dialog_later));
            dialog.setNegativeText(context.getString(R.string.dialog_yes));
            dialog.show(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onPositiveClick(View view) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(View view) {
                    dialog.dismiss();
                    //Delete
                    DownloadManager2.getInstance().deleteTaskById(downloadTask.getUniqueId(), true);
                }
            });
        } else {
            LogUtils.logVerbose("the host activity is invalid");
        }
    }

    /**
     * Unzips whatever downloadTask currently holds, so callers set it first, as startDownload and
     * refreshState do.
     */
    public final void unzipDataPackage() {
        ToastUtils.showToastAsync("Unzip Data Package,please waiting...");
        DataPackManager.getInstance().unzipDataPackage(downloadTask);
    }

    @Override
    public void refreshState() {
        // Progress is cleared first; only the running states below put it back from the task's
        // downloaded size.
        progressBar.setProgress(0);
        DownloadManager2 manager = DownloadManager2.getInstance();
        DownloadTaskInfo task = manager.findTask(DownloadTaskHelper.getTaskId(app));
        if (task == null) {
            resetButtonState();
        } else {
            downloadTask = task;
            // Task state to button state: 1, 2 and 4 become 2 (downloading); 3 becomes 1
            // (continue); 5 becomes 3 if unzipped, else 4; 6 becomes 6 (waiting); 7 and anything
            // else fall back to resetButtonState.
            switch (downloadTask.getState()) {
                case 1:
                case 4:
                    updateProgress(downloadTask, downloadTask.getDownloadSize());
                    setButtonUI(2);
                    break;
                case 2:
                    updateProgress(downloadTask, downloadTask.getDownloadSize());
                    setButtonUI(2);
                    break;
                case 3:
                    updateProgress(downloadTask, downloadTask.getDownloadSize());
                    setButtonUI(1);
                    break;
                case 5:
                    if (downloadTask.isUnzipDataPackage()) {
                        setButtonUI(3);
                    }else{
                        setButtonUI(4);
                    }
                    break;
                case 7:
                    resetButtonState();
                    break;
                case 6:
                    updateProgress(downloadTask, downloadTask.getDownloadSize());
                    setButtonUI(6);
                    break;
                default:
                    resetButtonState();
                    break;
            }

        }
    }

    /**
     * A null app leaves the button unchanged. A null statParams keeps the previous map rather than
     * clearing it.
     */
    @Override
    public void bindApp(AppDetails ad, String tab, HashMap<String, String> statParams) {
        if (ad == null) {
            return;
        }
        app = ad;
        this.statF = tab;
        if (statParams != null) {
            this.statParams = statParams;
        }
        refreshState();
    }

    public TextView getTextView() {
        return buttonText;
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    /**
     * Registered here and removed in onDetachedFromWindow, so data pack results reach only buttons
     * on screen.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataPackManager.getInstance().addListener(downloadListener);
    }

    @Override
    public void onClick(View view) {
        // A click within clickIntervalMs of the last accepted one is dropped, and lastClickTime
        // moves only for accepted clicks. For example, with a 500 ms interval, taps at 0, 300 and
        // 600 ms run at 0 and 600.
        long currentTimeMillis = System.currentTimeMillis();
        // Ignore clicks that come too quickly after the previous one
        if (currentTimeMillis - lastClickTime < clickIntervalMs) {
            return;
        }
        // Listeners are told the state as it was before the click's action runs.
        ArrayList<DownloadButton.OnButtonStateListener> listeners = this.stateListeners;
        if (listeners != null) {
            for (DownloadButton.OnButtonStateListener listener : listeners) {
                if (listener != null) {
                    listener.onButtonStateChanged(this, buttonState, app);
                }
            }
        }
        lastClickTime = currentTimeMillis;
        // Button state to action: 0 and 5 start the download, 1 and 6 resume, 2 pauses, 3 offers
        // deletion, and 4 goes to openDownloadedFile.
        switch (buttonState) {
            case 0:
            case 5:
                startDownload();
                break;
            case 1:
            case 6:
                resumeDownload();
                break;
            case 2:
                pauseDownload();
                break;
            case 3:
                showDeleteDialog();
                break;
            case 4:
                openDownloadedFile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataPackManager.getInstance().removeListener(downloadListener);
    }

    @Override
    public void resetButtonState() {
        DownloadTaskInfo task = DownloadManager2.getInstance()
                .findTask(DownloadTaskHelper.getTaskId(app));

        if (task != null) {
            downloadTask = task;
            if (task.isUnzipDataPackage()) {
                setButtonUI(3);
            } else {
                setButtonUI(4);
            }
        } else {
            setButtonUI(0);
        }
    }

    @Override
    public void openDownloadedFile() {
        // Returns without action when there is no context, no task, or no local path.
        if (context == null || downloadTask == null) {
            return;
        }
        if (TextUtils.isEmpty(downloadTask.getLocalPath())) {
            return;
        }
        // If the helper re-enqueues the task, the file tip is shown and the button goes to
        // downloading. Otherwise the existing file is unzipped.
        boolean enqueued = DownloadTaskHelper.enqueueTask(downloadTask);
        if (enqueued) {
            ToastUtils.showToastResAsync(R.string.file_deleteed_tips);
            setButtonUI(2);
        } else {
            unzipDataPackage();
        }
    }

    @Override
    public void setApp(AppDetails ad) {
        if (ad == null) {
            return;
        }

        app = ad;

        refreshState();
    }

    /**
     * The data pack waits in the download queue: the progress shows with the waiting text.
     */
    public void setWaitingUI() {
        progressBar.setVisibility(View.VISIBLE);
        buttonText.setBackgroundResource(android.R.color.transparent);
        buttonText.setText(context.getResources().getString(R.string.button_waiting));
    }

    /**
     * downloadStateListener hears every requested state before it is stored, including values 7
     * and above, which change no UI.
     */
    @Override
    public void setButtonUI(int type) {
        if (downloadStateListener != null) {
            downloadStateListener.onStateChanged(type, app);
        }
        buttonState = type;
        switch (buttonState) {
            case 0:
                setDownloadUI();
                break;
            case 1:
                setContinueUI();
                break;
            case 2:
                setDownloadingUI();
                break;
            case 3:
                setOpenUI();
                break;
            case 4:
                setRetryUI();
                break;
            case 5:
                setUpdateUI();
                break;
            case 6:
                setWaitingUI();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateDownloadStatus(DownloadTaskInfo task, long downloadSize, int state) {
        // Silent downloads never show progress; the button just resyncs from the stored task.
        if (task.isSilenceDownload()) {
            resetButtonState();
            return;
        }
        // Package names are compared ignoring case here, while the two callbacks below have
        // already required an exact match.
        if (!TextUtils.isEmpty(task.getPackageName()) && app != null && task.getPackageName()
                .equalsIgnoreCase(app.getPackageName())) {
            downloadTask = task;
            // Only state 2 updates the progress bar. States 0, 1 and 4 show downloading with the
            // bar as it was, and state 7 hands off to refreshButtonState.
            switch (state) {
                case 0:
                case 1:
                case 4:
                    setButtonUI(2);
                    break;
                case 6:
                    setButtonUI(6);
                    break;
                case 2:
                    updateProgress(task, downloadSize);
                    setButtonUI(2);
                    break;
                case 3:
                    setButtonUI(1);
                    break;
                case 5:
                    setButtonUI(4);
                    break;
                case 7:
                    refreshButtonState();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo task, long completeSize) {
        // Only tasks of resource type 8 for this button's package pass; the new size is forwarded
        // with the task's current state.
        if (context == null || app == null || task == null
                || 8 != task.getResType()) {
            return;
        }
        String pkgName = task.getPackageName();
        if (TextUtils.isEmpty(app.getPackageName()) || !app.getPackageName().equals(pkgName)) {
            return;
        }
        updateDownloadStatus(task, completeSize, task.getState());
    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo task, int newState, int oldState) {
        // Same filter as onTaskSizeChanged, but the new state from the callback is used and the
        // size comes from the task.
        if (context == null || app == null || task == null
                || 8 != task.getResType()) {
            return;
        }
        String pkgName = task.getPackageName();
        if (TextUtils.isEmpty(app.getPackageName()) || !app.getPackageName().equals(pkgName)) {
            return;
        }
        updateDownloadStatus(task, task.getDownloadSize(), newState);
    }
}
