/*
 * A FrameLayout button that shows and drives the download lifecycle of one app described by a
 * local message. setAppDetail builds an AppDetails and calls refreshButtonState, which reads the
 * update map and the download task and turns them into a numeric buttonState through setButtonUI,
 * which also sets the label. onClick dispatches on buttonState to download, resume, pause, open,
 * install or update, logging statistics, and ignores clicks that come within 200 ms of the last
 * accepted one. While attached to a window it listens to download task events and package found or
 * missing callbacks, and re-maps the state through handleTaskState or refresh.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.PackageCallback;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.TaskListener;
import app.util2.AppInstallHelper;
import app.util2.AppUtils;
import app.util2.NetworkUtils;
import app.util2.ToastUtils;
import app.stat.report.DownloadStatReporter;
import app.update.DownloadController;
import app.update.GpProxyDownloader;
import app.update.PackageManagerHelper;
import app.update.UpdateManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.local.LocalMessage;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.track.TrackInfo;

/**
 * Receives its own clicks, download task events and package callbacks, so all three paths end in
 * setButtonUI and share the buttonState, taskInfo and updateBean fields.
 */
public class LocalMessageButton extends FrameLayout
        implements View.OnClickListener, TaskListener, PackageCallback {

    public AppDetails appDetails;
    public Context context;
    // 0 download, 1 continue, 2 pause, 3 open, 4 install, 5 update, 6 retry, 7 validate
    public int buttonState;
    public TextView buttonText;
    public DownloadTaskInfo taskInfo;
    /**
     * Time of the last click that was acted on; rejected clicks do not move it.
     */
    public long lastClickTime;
    /**
     * Minimum gap in milliseconds between accepted clicks, compared against lastClickTime in
     * onClick.
     */
    public long clickIntervalMs = 200L;
    /**
     * Read from the from_tag attribute and passed to every proxy download start; it is null when
     * the attribute is absent.
     */
    public String styleText;
    /**
     * Looked up again on each refreshButtonState; when non-null it selects the update and validate
     * states and supplies version and address in startDownload.
     */
    public AppUpdateBean updateBean;
    public ButtonClickListener clickListener;
    /**
     * Substituted for {id} in every tracking location string built on click.
     */
    public long localMsgId;

    public LocalMessageButton(Context context) {
        this(context, null);
    }

    public LocalMessageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalMessageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastClickTime = 0;
        this.context = context;
        initView();

        // The styled attributes are read after initView has inflated the layout, and the
        // TypedArray is recycled as soon as the one string is taken.
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.mobile.indiapp.R.styleable.DownloadButton, defStyleAttr, 0);

        styleText = a.getString(com.mobile.indiapp.R.styleable.DownloadButton_from_tag);
        a.recycle();
    }

    /**
     * Builds the location string for a fresh download, e.g. localMsgId 42 gives "159_1_42_0_1",
     * reports event 10003 with the track extra and a download stat, and returns the location so
     * onClick can pass it to startDownload. It reads appDetails, so setAppDetail must have run
     * first.
     */
    public final String trackDownloadClick() {
        String loc = "159_1_{id}_0_{action}"
                .replace("{action}", String.valueOf(1))
                .replace("{id}", String.valueOf(localMsgId));
        TrackInfo info = TrackInfoFactory.createFromDetails(appDetails);
        StatisticsManager.getInstance().reportEventWithExtra("10003", null,
                appDetails.getPackageName(), loc, info.getExtra());
        DownloadStatReporter.reportAppDetailsDownload("10003", loc, appDetails);
        return loc;
    }

    /**
     * Logs event 10001 with action 6; onClick calls it after installDownloadedFile.
     */
    public final void trackValidateClick() {
        String loc = "159_1_{id}_0_{action}"
                .replace("{action}", String.valueOf(6))
                .replace("{id}", String.valueOf(localMsgId));
        StatisticsManager.getInstance().logEvent("10001", null, appDetails.getPackageName(), loc, null);
    }

    /**
     * Logs event 10001 with action 4; onClick calls it after openApp.
     */
    public final void trackInstallClick() {
        String loc = "159_1_{id}_0_{action}"
                .replace("{action}", String.valueOf(4))
                .replace("{id}", String.valueOf(localMsgId));
        StatisticsManager.getInstance().logEvent("10001", null, appDetails.getPackageName(), loc, null);
    }

    /**
     * Same pattern as trackDownloadClick but with action 2 and event 10015, returning the location
     * for the update download.
     */
    public final String trackUpdateClick() {
        String loc = "159_1_{id}_0_{action}"
                .replace("{action}", String.valueOf(2))
                .replace("{id}", String.valueOf(localMsgId));
        StatisticsManager.getInstance().logEvent("10015", null,
                appDetails.getPackageName(), loc, null);
        DownloadStatReporter
                .reportAppDetailsDownload("10015", loc, appDetails);
        return loc;
    }

    /**
     * Recomputes the button from the stored download task, using the installed state when there is
     * no task. It does nothing until setAppDetail has supplied appDetails.
     */
    public void refreshButtonState() {
        if (appDetails == null) {
            return;
        }

        // A missing entry leaves updateBean null, which means no update is pending.
        updateBean = UpdateManager.getInstance().getUpdateApps().get(appDetails.getPackageName());
        DownloadTaskInfo task = DownloadManager2.getInstance()
                .findTask(appDetails.getPublishId());

        if (task == null) {
            refreshInstalledState();
            return;
        } else {
            // Silent download tasks do not drive this button: it falls back to the installed
            // state, but an auto download that has completed returns with the UI left as it was.
            // In both cases taskInfo is not assigned.
            if (task.isSilenceDownload()) {
                if (!task.isAutoDownload() || !task.isCompleted()) {
                    refreshInstalledState();
                }
                return;
            }
        }
        // Stored before the switch so that later pause, resume and install clicks act on this
        // task.
        taskInfo = task;
        // Task states 1 and 2 show pause, 3 shows continue, 4 shows validate for an incremental
        // update and pause otherwise, 5 shows install or open, 6 shows retry, and any other state
        // falls back to the installed state.
        switch (taskInfo.getState()) {
            case 1:
                setButtonUI(2);
                break;
            case 2:
                setButtonUI(2);
                break;
            case 3:
                setButtonUI(1);
                break;
            case 4:
                if (updateBean != null && updateBean.isIncrementUpdate()) {
                    setButtonUI(7);
                } else {
                    setButtonUI(2);
                }
                break;
            case 5:
                // if we find it updated but not installed, or we found out it has a newer
                // version
                if (!AppInstallHelper.isPackageInstalled(context, taskInfo.getPackageName())) {
                    setButtonUI(4);
                } else if (updateBean != null) {
                    setButtonUI(4);
                } else {
                    setButtonUI(3);
                }
                break;
            case 6:
                setButtonUI(6);
                break;
            case 7:
                refreshInstalledState();
                break;
            default:
                refreshInstalledState();
                break;
        }
    }

    /**
     * Chooses between update, open and download from the package's install status. Update needs
     * both a pending updateBean and an available network, so an installed app with no network
     * shows open.
     */
    public void refreshInstalledState() {
        if (AppInstallHelper.isPackageInstalled(context, appDetails.getPackageName())) {
            if (updateBean != null && NetworkUtils.isNetworkAvailable(context)) {
                setButtonUI(5);
            } else {
                setButtonUI(3);
            }
        } else {
            setButtonUI(0);
        }
    }

    /**
     * Inflates the layout into this view, keeps its text view, handles its own clicks and starts
     * with the download label; buttonState is still its default 0 at this point.
     */
    public void initView() {
        TextView view = LayoutInflater.from(getContext())
                .inflate(R.layout.item_local_message_button, LocalMessageButton.this, true)
                .findViewById(R.id.btn_text);
        this.buttonText = view;
        setOnClickListener(this);
        setDownloadLabel();
    }

    /**
     * Does nothing without a context, a task or a local path. When enqueueTask returns true, the
     * task is queued again, so it shows a toast and the pause state; otherwise it hands the task
     * to the installer.
     */
    public void installDownloadedFile() {
        if (context == null) {
            return;
        }

        if (null != taskInfo) {
            if (TextUtils.isEmpty(taskInfo.getLocalPath())) {
                return;
            }
            if (DownloadTaskHelper.enqueueTask(taskInfo)) {
                ToastUtils.showToastResAsync(R.string.file_deleteed_tips);
                setButtonUI(2);
                return;
            } else {
                AppInstallHelper.installDownloadedTask(context, taskInfo);
                return;
            }
        }
    }

    /**
     * Opens the app through the application context rather than this view's context.
     */
    public void openApp() {
        if (appDetails == null) {
            return;
        }

        AppUtils.openApp(NineAppsApplication.getInstance(), appDetails.getPackageName());
        return;
    }

    /**
     * Acts on taskInfo as last assigned by refreshButtonState or handleTaskState.
     */
    public void pauseDownload() {
        DownloadController.getInstance().pauseTask(taskInfo);
    }

    public void refresh() {
        refreshButtonState();
    }

    /**
     * Used for both the continue and the retry states.
     */
    public void resumeDownload() {
        DownloadController.getInstance().resumeTask(taskInfo);
    }

    public void setPauseLabel() {
        buttonText.setText(R.string.button_pause);
    }

    public void setRetryLabel() {
        buttonText.setText(R.string.button_retry);
    }

    /**
     * Registration here is paired with removal in onDetachedFromWindow, so the singletons do not
     * keep sending events to a detached button.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadEventDispatcher.getInstance().addTaskListener(this);
        PackageManagerHelper.getInstance().addPackageCallback(this);
    }

    /**
     * Clicks are debounced against the last accepted click, e.g. after one accepted at 1000 ms a
     * click at 1150 is ignored (150 < 200) and one at 1200 is accepted. State 7 (validate) has no
     * case, so such a click only reaches clickListener.
     */
    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) < clickIntervalMs) {
            return;
        }
        lastClickTime = currentClickTime;

        switch (buttonState) {
            case 0:
                // The tracking call comes first because it produces the location string that
                // startDownload passes on.
                String loc =
                        trackDownloadClick();
                startDownload(loc);
                break;
            case 1:
                resumeDownload();
                break;
            case 2:
                pauseDownload();
                break;
            case 3:
                openApp();
                trackInstallClick();
                break;
            case 4:
                installDownloadedFile();
                trackValidateClick();
                break;
            case 5:
                String up_loc = trackUpdateClick();
                startDownload(up_loc);
                break;
            case 6:
                resumeDownload();
                break;
        }
        // The external listener runs after the internal action for every accepted click, whatever
        // the state.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadEventDispatcher.getInstance().removeTaskListener(this);
        PackageManagerHelper.getInstance().removePackageCallback(this);
    }

    @Override
    public void onPackageFound(PackageInfo packageInfo) {
        // Only events for this button's own package trigger a full refresh.
        if (appDetails != null && appDetails.getPackageName().equals(packageInfo.packageName)) {
            refresh();
        }
    }

    @Override
    public void onPackageMissing(String s) {
        // A missing package for this app is re-mapped the same way, usually back to download or
        // install.
        if (appDetails != null && appDetails.getPackageName().equals(s)) {
            refresh();
        }
    }

    public void setInstallLabel() {
        buttonText.setText(R.string.button_install);
    }

    public void setDownloadLabel() {
        buttonText.setText(R.string.local_msg_download);
    }

    public void setOpenLabel() {
        buttonText.setText(R.string.button_open);
    }

    public void setContinueLabel() {
        buttonText.setText(R.string.button_continue);
    }

    /**
     * Replaces any earlier app with a new AppDetails built from the message fields, then maps the
     * state at once so the label matches the current task and install status.
     */
    public void setAppDetail(LocalMessage localMsg) {
        AppDetails details = new AppDetails();
        details.setDownloadAddress(localMsg.downloadUrl);
        details.setDescription(localMsg.appDescription);
        details.setIcon(localMsg.icon);
        details.setPackageName(localMsg.packageName);
        details.setTitle(localMsg.appTitle);
        details.setPublishId(localMsg.publishId);
        appDetails = details;
        refreshButtonState();
    }

    /**
     * Installs an already completed task instead of downloading and returns true. Otherwise it
     * starts a proxy download: mode 1 with the increment address for an incremental update, or
     * mode 0 with the full address for a full update or a new app. It returns true only when the
     * downloader returns 1.
     */
    public boolean startDownload(String loc) {
        AppDetails targetAppDetails = appDetails;
        if (targetAppDetails != null) {
            DownloadTaskInfo task = DownloadManager2.getInstance()
                    .findTask(appDetails.getPublishId());
            if (task != null && task.isCompleted()) {
                AppInstallHelper.installDownloadedTask(context, task);
                return true;
            }
        }

        int result = 0;
        if (updateBean != null) {
            // The update's version code and name overwrite those of appDetails before the download
            // starts, so the task is recorded under the new version.
            appDetails.setVersionCode(updateBean.getVersionCode());
            appDetails.setVersionName(updateBean.getVersionName());
            if (updateBean.isIncrementUpdate()) {//拉取增量更新
                appDetails.setDownloadAddress(updateBean.getIncrementAddress());
                result = GpProxyDownloader.getInstance()
                        .startDefaultProxyDownload(appDetails,
                                1, styleText, loc,
                                "10015");
            } else {//拉全量更新
                appDetails.setDownloadAddress(updateBean.getDownloadAddress());
                result = GpProxyDownloader.getInstance()
                        .startDefaultProxyDownload(appDetails,
                                0, styleText, loc,
                                "10015");
            }
        } else {//拉全量下载
            result = GpProxyDownloader.getInstance()
                    .startDefaultProxyDownload(appDetails,
                            0, styleText, loc,
                            "10015");
        }
        // The toast is shown whatever result the downloader returned.
        showDownloadingToast();
        return result == 1;
    }

    /**
     * Shows a long toast formatted with the app title, and skips it when there is no app or the
     * title is empty.
     */
    public final void showDownloadingToast() {
        if (appDetails == null) {
            return;
        }
        String appTitle = appDetails.getTitle();
        if (!TextUtils.isEmpty(appTitle)) {
            String message = context.getResources()
                    .getString(R.string.local_msg_toast_downloading, appTitle);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public void setValidateLabel() {
        buttonText.setText(R.string.button_validate);
    }

    public void setUpdateLabel() {
        buttonText.setText(R.string.button_update);
    }

    /**
     * Left empty; button changes come through the size and state callbacks.
     */
    @Override
    public void onComplete() {
    }

    /**
     * Stores the state first, then sets the matching label. A value outside 0 to 7 is stored but
     * leaves the label unchanged.
     */
    public void setButtonUI(int type) {
        buttonState = type;
        switch (buttonState) {
            case 0:
                setDownloadLabel();
                break;
            case 1:
                setContinueLabel();
                break;
            case 2:
                setPauseLabel();
                break;
            case 3:
                setOpenLabel();
                break;
            case 4:
                setInstallLabel();
                break;
            case 5:
                setUpdateLabel();
                break;
            case 6:
                setRetryLabel();
                break;
            case 7:
                setValidateLabel();
                break;
        }
    }

    public void setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLocalMsgId(long localMsgId) {
        this.localMsgId = localMsgId;
    }

    /**
     * Left empty; onTaskSizeChanged and onTaskStateChanged carry the changes this button reacts
     * to.
     */
    @Override
    public void onTaskUpdated(DownloadTaskInfo task) {
    }

    /**
     * Silent tasks in any state but 5 only refresh the installed state; a silent task in state 5
     * goes on to the normal mapping. Unlike refreshButtonState, state 5 here always shows install,
     * state 7 triggers a full refresh, and any unlisted state, state 1 included, shows pause.
     * Packages are matched ignoring case.
     */
    public void handleTaskState(DownloadTaskInfo task, long processSize, int state) {
        if (task.isSilenceDownload() && state != 5) {
            refreshInstalledState();
            return;
        }
        if (appDetails != null) {
            if (task.getPackageName().equalsIgnoreCase(appDetails.getPackageName())) {
                taskInfo = task;
                switch (state) {
                    case 2:
                        setButtonUI(2);
                        break;
                    case 3:
                        setButtonUI(1);
                        break;
                    case 4:
                        if (updateBean != null && updateBean.isIncrementUpdate()) {
                            setButtonUI(7);
                        } else {
                            setButtonUI(2);
                        }
                        break;
                    case 5:
                        setButtonUI(4);
                        break;
                    case 6:
                        setButtonUI(6);
                        break;
                    case 7:
                        refresh();
                        break;
                    default:
                        setButtonUI(2);
                        break;
                }
            }
        }
    }

    @Override
    public void onTaskSizeChanged(DownloadTaskInfo task, long processSize) {
        // Tasks whose resource type is 8 are ignored. The task's current state is passed on, so a
        // size change can also correct the label.
        if (task.getPackageName() != null && appDetails != null) {
            if (task.getPackageName().equals(appDetails.getPackageName())) {
                if (task.getResType() != 8) {
                    handleTaskState(task, task.getDownloadSize(), task.getState());
                }
            }
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo task, int newState, int oldState) {
        // Same filtering as onTaskSizeChanged, but passes the new state reported by the event.
        if (task.getPackageName() != null && appDetails != null) {
            if (task.getPackageName().equals(appDetails.getPackageName())) {
                if (task.getResType() != 8) {
                    handleTaskState(task, task.getDownloadSize(), newState);
                }
            }
        }
    }

    /**
     * Lets a host react to each click that passes the debounce, after the button has done its own
     * action.
     */
    public interface ButtonClickListener {

        public void onClick(View v);
    }
}
