/*
 * A compound download button for one app. It picks an integer button state from that app's
 * download task, whether the app is installed and any pending update, then draws that state as
 * text, colors and progress. The owner binds the app with bindApp or setApp, which calls
 * refreshState. Clicks pass through a time throttle, an H5 game shortcut, a storage-permission
 * check and an ad-plugin hand-off before handleButtonState starts, pauses, resumes, installs,
 * opens or updates the app. Between onAttachedToWindow and onDetachedFromWindow the view listens
 * for download events and package changes and turns each task state back into a button state.
 * Force-recommended tasks shown at the home or upgrade position use fake states and, on the home
 * page, a split progress bar.
 */
package com.mobile.indiapp.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.adshark.utils.NativeUtils;
import app.animation.AnimSnapshot;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.callback.PackageCallback;
import app.appdetail.DownloadConfirmDialog;
import app.download.DownloadTaskHelper;
import app.download.listener.DownloadEventDispatcher;
import app.download.listener.TaskListener;
import app.download.manager.DownloadManager2;
import app.net.BaseRequest;
import app.stat.report.DownloadStatReporter;
import app.net.request.PopDownloadRequest;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.track.ExposeTracker;
import app.track.callback.TrackTag;
import app.ui.widget.span.CenteredImageSpan;
import app.update.DownloadController;
import app.update.GpProxyDownloader;
import app.update.PackageManagerHelper;
import app.update.PortalConfigManager;
import app.update.ThemeManager;
import app.update.UpdateManager;
import app.util2.AppInstallHelper;
import app.util2.AppUtils;
import app.util2.DisplayUtil;
import app.util2.LogUtils;
import app.util2.ToastUtils;

import com.prinerel.model.h5game.MiniGame;
import com.prinerel.respository.ad.AdLinkRepository;
import com.gamefun.apk2v.R;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.ixnobex.feature.adshark.impl.NativeAdListener;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.activity.DownloadAlertDialogActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.bean.PopDownloadConfig;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.track.FullTrackInfo;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.track.widget.TrackFrameLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The implemented callbacks feed the button from outside: TaskListener brings download events,
 * PackageCallback brings package found and missing events, BaseRequest.Callback receives the
 * pop-download config, and NativeAdListener lets the ad plugin resume a click.
 */
public class DownloadButton extends TrackFrameLayout implements View.OnClickListener, TaskListener, PackageCallback,
        BaseRequest.Callback, TrackTag, NativeAdListener {

    public Context context;
    public View rootView;
    public TextView buttonText;
    public ProgressBar progressBar;
    public View overlayView;
    public OnDownloadBtnStateChangeListener downloadStateListener;
    public OnLogClickListener logClickListener;
    /**
     * Holds the task for this app once refreshState or an event handler has matched one; it stays
     * null until then. Pause, resume and cancel pass it to the controller as it is.
     */
    public DownloadTaskInfo downloadTask = null;
    public AppDetails app;
    /**
     * Pending update for the bound app. refreshState fills it from the update map, or builds it
     * for this application's own package. When it is non-null and old-version mode is off, the
     * installed state becomes Update and downloads go through startUpdateDownload.
     */
    public AppUpdateBean updateBean = null;
    /**
     * Button state codes as drawn by setButtonUI: 0 download, 1 continue, 2 downloading (a click
     * pauses), 3 open, 4 install, 5 update, 6 retry, 7 incremental update.
     */
    public int buttonState;
    public String fromTag;
    public long trackId;
    public long lastClickTime = 0L;
    /**
     * Minimum gap in milliseconds between two accepted clicks; see isClickThrottled.
     */
    public long clickIntervalMs = 200L;
    public AppOpenInterceptor appOpenInterceptor;
    /**
     * Extra statistics parameters sent with the download, open and update events; bindApp may
     * replace this map with the caller's own map.
     */
    public HashMap<String, String> statParams = new HashMap<>();
    public ImageView imageView;
    public String statF;
    /**
     * When false, showDataPackDialog never opens the data-pack confirm dialog.
     */
    public boolean showDatapackDialog = true;
    /**
     * When true, runDownloadFlow opens the detail page instead of downloading.
     */
    public boolean isSearchHintClick;
    /**
     * Custom background for the idle states. Null means each state takes the themed
     * download_button_bg.
     */
    public Drawable backgroundDrawable;
    /**
     * Zero doubles as "not set". Passing 0 to setTextColor applies once, but the next state drawn
     * falls back to the theme color.
     */
    public int textColor = 0;
    /**
     * Old-version mode checks that a specific version is installed, matches tasks by download URL,
     * ignores update beans when choosing states, and copies the details before an update download.
     */
    public boolean oldVersionMode = false;
    /**
     * Last result of isAppInstalled, passed to the log-click listener in onClick.
     */
    public boolean installed = false;
    public boolean retryPending = false;
    /**
     * The empty default matches neither home nor upgrade, so the force-recommend checks stay false
     * until setForceRecAppShowPosition is called.
     */
    public String forceRecPosition = "";
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Created on first addStateListener; null means no listeners.
     */
    public ArrayList<OnButtonStateListener> stateListeners;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context field is assigned before initViews because the view setup and setDownloadUI read
     * it to resolve theme colors and strings.
     */
    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        // The from_tag attribute is read after inflation and may be null when the layout omits it;
        // setFromTag can override it later.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.mobile.indiapp.R.styleable.DownloadButton, defStyle, 0);
        fromTag = typedArray.getString(com.mobile.indiapp.R.styleable.DownloadButton_from_tag);
        typedArray.recycle();
    }

    /**
     * Duplicate registrations are ignored through contains, so a listener is notified once per
     * click however often it is added.
     */
    public void addStateListener(OnButtonStateListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<>();
        }
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /**
     * In old-version mode this returns a new copy, so the update fields written by
     * startUpdateDownload leave the bound app untouched. Otherwise it returns the bound app
     * itself.
     */
    private AppDetails getUpdateAppDetails() {
        if (oldVersionMode) {
            AppDetails updateApp = new AppDetails();
            updateApp.setPackageName(app.getPackageName());
            updateApp.setUpdatetime(app.getUpdateTime());
            updateApp.setVersionName(app.getVersionName());
            updateApp.setSize(app.getSize());
            updateApp.setIcon(app.getIcon());
            updateApp.setDownloadAddress(app.getDownloadAddress());
            updateApp.setPackageId(app.getPackageId());
            // The source version code is turned into a String for the setter; for example 42
            // becomes "42".
            updateApp.setVersionCode(String.valueOf(app.getVersionCode()));
            updateApp.setTitle(app.getTitle());
            return updateApp;
        } else {
            return app;
        }
    }

    /**
     * Opens the bound package unless an interceptor has been set and returns true from
     * shouldIntercept.
     */
    public void openInstalledApp() {
        if (context == null) {
            return;
        }
        if (appOpenInterceptor != null) {
            if (appOpenInterceptor.shouldIntercept()) {
                return;
            }
        }
        AppUtils.openApp(context, app.getPackageName());
    }

    public void pauseDownload() {
        DownloadController.getInstance().pauseTask(downloadTask);
    }

    public void refreshButtonState() {
        refreshState();
    }

    public void resumeDownload() {
        DownloadController.getInstance().resumeTask(downloadTask);
    }

    public void cancelDownload() {
        DownloadController.getInstance().cancelTask(downloadTask);
    }

    /**
     * Sends a PopDownloadRequest only when the portal config's download-pop flag is 1. The reply
     * arrives in onResponseSuccess or onResponseFailure because this view is the callback.
     */
    public final boolean showDiwaliPopIfNeeded() {
        if (PortalConfigManager.getInstance().getDiwaliConfig() != null) {
            if (PortalConfigManager.getInstance().getDiwaliConfig().getDiwaliDownloadPop() == 1) {
                PopDownloadRequest.buildRequest(this).send();
                return true;
            }
        }
        return false;
    }

    /**
     * Used for state 2. The progress bar is shown and the text background cleared so the progress
     * shows behind the pause label.
     */
    public void setDownloadingUI() {
        progressBar.setVisibility(View.VISIBLE);
        buttonText.setBackgroundResource(android.R.color.transparent);
        buttonText.setText(context.getResources().getString(R.string.button_pause));
        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            // Progress states use the "done" text color attribute; idle states use
            // download_button_text_color.
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color_done);
            buttonText.setTextColor(textColor);
        }
        // A home-page force-recommended task shows the overlay with its left icon and clears the
        // label instead of showing "pause".
        if (isHomeForceRecTask(downloadTask)) {
            overlayView.setVisibility(View.VISIBLE);
            View leftView = overlayView.findViewById(R.id.iv_left);
            if (leftView != null && leftView.getVisibility() != View.VISIBLE) {
                leftView.setVisibility(View.VISIBLE);
            }
            buttonText.setText("");

        }
    }

    public void setRetryUI() {
        // Like every idle state, a custom background or color set through the setters wins;
        // otherwise the themed attribute is used.
        if (backgroundDrawable != null) {
            buttonText.setBackground(backgroundDrawable);
        } else {
            buttonText.setBackground(ThemeManager.from(context).getDrawable(R.attr.download_button_bg));
        }

        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color);
            buttonText.setTextColor(textColor);
        }

        buttonText.setText(context.getResources().getString(R.string.button_retry));
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setInstallUI() {
        if (backgroundDrawable != null) {
            buttonText.setBackground(backgroundDrawable);
        } else {
            buttonText.setBackground(ThemeManager.from(context).getDrawable(R.attr.download_button_bg));
        }

        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color);
            buttonText.setTextColor(textColor);
        }
        buttonText.setText(context.getResources().getString(R.string.button_install));
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置初始下载按钮UI
     */
    public void setDownloadUI() {
        if (backgroundDrawable != null) {
            buttonText.setBackground(backgroundDrawable);
        } else {
            buttonText.setBackground(ThemeManager.from(context).getDrawable(R.attr.download_button_bg));
        }

        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color);
            buttonText.setTextColor(textColor);
        }

        progressBar.setVisibility(View.INVISIBLE);
        // Both progress values go back to zero so an earlier task's progress is not drawn when the
        // button shows Download again.
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        buttonText.setVisibility(View.GONE);
        buttonText.setVisibility(View.VISIBLE);

        // H5 apps show the button text from their body. Home force-recommended tasks show an image
        // span over the leading space, followed by a six-per-em space and the label. Everything
        // else shows the plain label.
        if (app != null && app.getIsH5() && app.getH5Body() != null) {
            buttonText.setText(app.getH5Body().getBtnText());
        } else if (isHomeForceRecTask(downloadTask)) {
            String downloadTxt = " \u2006" + context.getResources().getString(R.string.button_download);
            SpannableString spannableString = new SpannableString(downloadTxt);
            CenteredImageSpan imageSpan = new CenteredImageSpan(context, R.drawable.ic_button_download, 2);
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            buttonText.setText(spannableString);
        } else {
            buttonText.setText(context.getResources().getString(R.string.button_download));
        }

    }

    public void setOpenUI() {
        if (backgroundDrawable != null) {
            buttonText.setBackground(backgroundDrawable);
        } else {
            buttonText.setBackground(ThemeManager.from(context).getDrawable(R.attr.download_button_bg));
        }

        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color);
            buttonText.setTextColor(textColor);
        }

        buttonText.setText(context.getResources().getString(R.string.button_open));
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the other idle states, the progress bar stays visible at its last position behind the
     * Continue label.
     */
    public void setContinueUI() {
        progressBar.setVisibility(View.VISIBLE);
        buttonText.setBackgroundResource(android.R.color.transparent);
        buttonText.setText(context.getResources().getString(R.string.button_continue));
        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color_done);
            buttonText.setTextColor(textColor);
        }
    }

    public void setUpdateUI() {
        if (backgroundDrawable != null) {
            buttonText.setBackground(backgroundDrawable);
        } else {
            buttonText.setBackground(ThemeManager.from(context).getDrawable(R.attr.download_button_bg));
        }

        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color);
            buttonText.setTextColor(textColor);
        }
        buttonText.setText(context.getResources().getString(R.string.button_update));
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * No text is set here, so the label shown before the switch to state 7 stays.
     */
    public void setIncrementUpdateUI() {
        progressBar.setVisibility(View.INVISIBLE);
        if (backgroundDrawable != null) {
            buttonText.setBackground(backgroundDrawable);
        } else {
            buttonText.setBackground(ThemeManager.from(context).getDrawable(R.attr.download_button_bg));
        }

        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color);
            buttonText.setTextColor(textColor);
        }
    }

    public final boolean isRetryPending() {
        return retryPending;
    }

    /**
     * Opens the confirm dialog only when it is enabled, the app has an extra file id and the
     * download manager has no task yet under this app's task id.
     */
    public final void showDataPackDialog() {
        if (showDatapackDialog && app != null && !TextUtils.isEmpty(app.getExtraFileId())) {
            if (DownloadManager2.getInstance().getDownloadTasks().get(DownloadTaskHelper.getTaskId(app)) == null) {
                Activity currentActivity = SystemInfo.getCurrentActivity();
                // The dialog gets 1 when the current activity is the app detail page and 2
                // anywhere else.
                int trackId = 2;
                if (currentActivity instanceof AppDetailActivity) {
                    trackId = 1;
                }
                new DownloadConfirmDialog(getContext(), app, trackId).show();
            }
        }
    }

    /**
     * Shown when the app needs a newer system version than the device has. Confirming logs type 1
     * and runs runDownloadFlow; cancelling logs type 2 and does nothing more.
     */
    public final void showDownloadConfirmDialog() {
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_download_button_2, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(dialogLayout).create();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The width is the screen width minus 24dp, leaving a 12dp gap on each side.
        window.setLayout(DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dp2px(getContext(), 24.0F), WindowManager.LayoutParams.WRAP_CONTENT);

        View downloadBtn = dialogLayout.findViewById(R.id.download_btn);
        downloadBtn.setBackground(ThemeManager.from(getContext()).getDrawable(R.attr.download_button_bg));
        downloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                StatisticsManager.getInstance().logEvent(
                        "10010",
                        "194_3_{type}_0_0".replace("{type}", "1"));
                performDownloadFlow(DownloadButton.this);
            }
        });

        View cancelBtn = dialogLayout.findViewById(R.id.cancel_btn);
        cancelBtn.setBackground(ThemeManager.from(getContext()).getDrawable(R.attr.download_button_bg));
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                StatisticsManager.getInstance().logEvent(
                        "10010",
                        "194_3_{type}_0_0".replace("{type}", "2"));
            }
        });
        // The dialog is built but not shown when the hosting activity is finishing.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * The ad-link fetch starts before the download. If its callback arrives within two seconds, it
     * rewrites the URL of the task the button holds by then.
     */
    public final void runDownloadFlow() {
        if (isSearchHintClick) {
            openAppDetailPage();
        } else {
            changeAdDownloadLink();
            postButtonImageEvent();
            startDownload();
            reportDownloadStat();
            showDataPackDialog();
        }
        // The pop-download check runs after both branches, including search-hint clicks.
        showDiwaliPopIfNeeded();
    }

    /**
     * A finished task for this app is handled first and counts as success. Otherwise a normal
     * update goes through startUpdateDownload, and everything else, including old-version mode,
     * goes through the default proxy download with mode 0 and event "10003".
     */
    public boolean startDownload() {
        if (tryOpenCompletedTask()) {
            return true;
        }

        int downloadState;
        if (!oldVersionMode && updateBean != null && app != null) {
            downloadState = startUpdateDownload();
        } else {
            downloadState = GpProxyDownloader.getInstance().startDefaultProxyDownload(
                    app, 0, fromTag, statF, "10003");
        }
        // The task-added toast shows whatever state the downloader returned.
        ToastUtils.show(context, R.string.task_added);
        // Only a downloader result of exactly 1 counts as success.
        return downloadState == 1;
    }

    public final boolean isForceRecTask(DownloadTaskInfo downloadTask) {
        return isHomeForceRecTask(downloadTask) || isUpgradeForceRecTask(downloadTask);
    }

    /**
     * The statistics events need a non-empty statF; without it only exposure tracking runs. Gzip
     * entries are added only when gzip info exists, and they stay in statParams for later events.
     */
    public void reportDownloadStat() {
        if (!TextUtils.isEmpty(statF)) {
            LogUtils.logInfo("download mStatF is :" + statF);
            if (app.getGzInfo() != null) {
                statParams.put("isGzip", "1");
                statParams.put("saveSize", String.valueOf(app.getSaveSize()));
            }
            statParams.put("fileSize", String.valueOf(app.getFileSize()));
            statParams.put("apkType", app.isXapk() ? "xapk" : "apk");
            StatisticsManager.getInstance().logAppEvent("10003", null, app.getPackageName(), statF, statParams);
            DownloadStatReporter.reportAppDetailsDownload("10003", statF, app);
        }
        // A FullTrackInfo is sent whole. Otherwise a positive trackId is tracked by id, and
        // nothing is sent when trackId is zero or negative.
        TrackInfo trackInfo = getTrackInfo();
        if (trackInfo instanceof FullTrackInfo) {
            ExposeTracker.getInstance().sendFullTrack((FullTrackInfo) trackInfo, 0);
        } else if (trackId > 0) {
            ExposeTracker.getInstance().loadAndTrack(trackId, 0);
        }

    }

    /**
     * Copies the update bean's icon and version onto the details and picks the address: the
     * increment address with mode 1 for an incremental update, or the full address with mode 0.
     * Both report under "10015".
     */
    public final int startUpdateDownload() {
        // From startDownload old-version mode is always off, so this is the bound app, and the
        // fields set below change it.
        AppDetails tempAppInfo = getUpdateAppDetails();
        tempAppInfo.setIcon(updateBean.getIcon());
        tempAppInfo.setVersionCode(updateBean.getVersionCode());
        tempAppInfo.setVersionName(updateBean.getVersionName());
        if (updateBean.isIncrementUpdate()) {
            tempAppInfo.setDownloadAddress(updateBean.getIncrementAddress());
            return GpProxyDownloader.getInstance().startDefaultProxyDownload(
                    tempAppInfo, 1, fromTag, statF, "10015");
        } else {
            tempAppInfo.setDownloadAddress(updateBean.getDownloadAddress());
            return GpProxyDownloader.getInstance().startDefaultProxyDownload(
                    tempAppInfo, 0, fromTag, statF, "10015");
        }
    }

    /**
     * Returns true when the click may go on. For example, with the 200ms gap and an accepted click
     * at 1000, a tap at 1150 returns false and leaves lastClickTime at 1000, while a tap at 1210
     * returns true and records 1210.
     */
    public final boolean isClickThrottled() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Returns whether both storage permissions are held now. When they are not, it asks for them
     * and returns false; a later grant replays the click through performButtonClick, and a denial
     * asks again with the same callback.
     */
    public final boolean checkStoragePermission() {
        boolean isGranted = PermissionHelper.checkPermissions(getContext(), STORAGE_PERMISSIONS);
        if (!isGranted) {
            // The cast requires the view's context to be a FragmentActivity.
            PermissionHelper.requestPermissions((FragmentActivity) getContext(), STORAGE_PERMISSIONS, new PermissionCallback() {
                @Override
                public void onGranted() {
                    performButtonClick(DownloadButton.this);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    PermissionHelper.requestPermissionsList((FragmentActivity) DownloadButton.this.getContext(), Arrays.asList(getStoragePermissions()), this);
                }
            });
        }
        return isGranted;
    }

    /**
     * Static entry used from the permission callback to rerun the click.
     */
    public static void performButtonClick(DownloadButton view) {
        view.onButtonClicked();
    }

    /**
     * Static entry used from the confirm dialog's download button.
     */
    public static void performDownloadFlow(DownloadButton view) {
        view.runDownloadFlow();
    }

    public static String[] getStoragePermissions() {
        return STORAGE_PERMISSIONS;
    }

    public int getButtonState() {
        return this.buttonState;
    }

    public String getFromTag() {
        return fromTag;
    }

    public long getTrackId() {
        return trackId;
    }

    /**
     * True only when the task carries a non-empty show position, is a home-page force-recommend
     * download, and this button was placed at the home position.
     */
    public final boolean isHomeForceRecTask(DownloadTaskInfo downloadTask) {
        return downloadTask != null && !TextUtils.isEmpty(downloadTask.getForceRecAppShowPosition())
                && ForceRecommendAppBean.isHomePageForceRecAppDownloadTask(downloadTask)
                && ForceRecommendAppBean.POSITION_HOME.equals(forceRecPosition);
    }

    /**
     * The upgrade-page counterpart of isHomeForceRecTask, with the same three conditions.
     */
    public final boolean isUpgradeForceRecTask(DownloadTaskInfo downloadTask) {
        return downloadTask != null && !TextUtils.isEmpty(downloadTask.getForceRecAppShowPosition())
                && ForceRecommendAppBean.isUpgradePageForceRecAppDownloadTask(downloadTask)
                && ForceRecommendAppBean.POSITION_UPGRADE.equals(forceRecPosition);
    }

    /**
     * For a force-recommended task at this button's position, fake states 0 and 2 consume the
     * click by starting the update animation; any other fake state returns false so the normal
     * action runs.
     */
    public final boolean handleForceRecClick() {
        if (downloadTask != null && downloadTask.isForceRecommendApp() && isForceRecTask(downloadTask)) {
            int fakeState = downloadTask.getForceRecAppFakeState();
            if (fakeState == 0) {
                reportForceRecClick();
                return true;
            } else if (fakeState == 2) {
                reportForceRecClick();
                return true;
            }
        }
        return false;
    }

    /**
     * An ad-plugin app in state 0 hands the click to the ad helper; otherwise the state action
     * runs.
     */
    public final void onButtonClicked() {
        if (tryShowAdPlugin()) return;
        handleButtonState();
    }

    public final void reportForceRecClick() {
        if (downloadTask != null) {
            AppUpdateBean mAppUpdateBean = UpdateManager.getInstance().getUpdateApps().get(downloadTask.getPackageName());
            int positionIndex = -1;
            // The list position comes from the view tag when it is an Integer, and is -1
            // otherwise.
            if (getTag(R.id.tag_appdetails_force_rec) instanceof Integer) {
                positionIndex = (int) getTag(R.id.tag_appdetails_force_rec);
            }
            DownloadManager2.getInstance().startUpdateAnimation(downloadTask, mAppUpdateBean, forceRecPosition, positionIndex);
        }
    }

    /**
     * Opens the detail page with the app title as keyword plus gzip and size extras, instead of
     * starting a download.
     */
    public final void openAppDetailPage() {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("keyword", app.getTitle());
        if (app.getGzInfo() != null) {
            extras.put("isGzip", "1");
            extras.put("saveSize", String.valueOf(app.getSaveSize()));
        }
        extras.put("fileSize", String.valueOf(app.getFileSize()));
        AppDetailActivity.startDetailWithExtras(context, app, true, "8_4_0_0_0", extras);
    }

    /**
     * A force-recommended task in state 2 ignores the click completely; listeners are not
     * notified.
     */
    public final void handleButtonState() {
        if (buttonState == 2 && isForceRecTask(downloadTask)) {
            return;
        }
        // Listeners see the state as it was before the action below changes it.
        notifyStateListeners();

        LogUtils.logVerbose("handleButtonClick state:" + buttonState);
        switch (buttonState) {
            case 0: {
                // Download state: the force-recommend hook first, then the system-version check.
                if (handleForceRecClick()) {
                    break;
                }
                if (isMinVersionUnmet()) {
                    showDownloadConfirmDialog();
                } else {
                    runDownloadFlow();
                }
                // Runs whether the dialog was shown or the download started; it logs only in
                // old-version mode.
                reportUpdateStat();
            }
            break;

            case 1:
            case 6: {
                // Continue and Retry go on with the task. retryPending, set only by the ad-link
                // swap, is cleared here and by refreshState.
                resumeDownload();
                retryPending = false;
            }
            break;

            // Downloading: a click pauses the task; the next task event switches the UI to
            // Continue.
            case 2: {
                pauseDownload();
            }
            break;

            case 3: {
                openInstalledApp();
                // The open event is logged even when the interceptor stopped the app from opening.
                StatisticsManager.getInstance().logAppEvent("10001", null, app.getPackageName(), statF, statParams);
            }
            break;

            case 4: {
                if (handleForceRecClick()) {
                    break;
                }
                openDownloadedFile();
            }
            break;
            // Update state: startDownload takes the update path when an update bean is set and
            // old-version mode is off. State 7 has no case, so a click there only notifies
            // listeners.
            case 5: {
                if (handleForceRecClick()) {
                    break;
                }
                startDownload();
                DownloadStatReporter.reportUpdateDownload("10015", statF, updateBean);
                StatisticsManager.getInstance().logAppEvent("10015", null, app.getPackageName(), statF, statParams);
            }
            break;
        }
    }

    /**
     * Only for DSP apps without an ad plugin. It asks for a fresh ad link for this package and
     * swaps it into the held task.
     */
    public final void changeAdDownloadLink() {
        if (app != null && app.isDsp() && app.getAdPluginInfo() == null) {
            LogUtils.logVerbose("changeAdLink pkg " + app.getPackageName());
            final long startTime = SystemClock.elapsedRealtime();
            new AdLinkRepository().fetchAdLink(app.getPackageName(), adLink -> {
                LogUtils.logVerbose("adLinkBack " + adLink.getUrl() + " pkg:" + adLink.getBundle() + " time:" + (SystemClock.elapsedRealtime() - startTime));
                // Replies arriving 2000ms or more after the request are dropped. elapsedRealtime
                // keeps running through deep sleep and cannot be changed by wall-clock edits.
                if (SystemClock.elapsedRealtime() - startTime >= 2000) {
                    return;
                }
                // The reply must name the same package as the bound app; links for other bundles
                // are ignored.
                if (TextUtils.equals(app.getPackageName(), adLink.getBundle())) {
                    LogUtils.logVerbose("doChangeLink");
                    if (downloadTask != null) {
                        downloadTask.setFinalDownloadUrl(adLink.getUrl());
                        downloadTask.setDownloadUrl(adLink.getUrl());
                        downloadTask.setIsChangeDownloadUrl(true);
                    }
                    // A task that is already downloading is resumed at once with the new URL.
                    // Otherwise retryPending is set and cleared by the next click in state 1 or 6.
                    if (downloadTask != null && downloadTask.isDownloading()) {
                        resumeDownload();
                    } else {
                        retryPending = true;
                    }
                    // Both the impression and the click tracking URLs are reported once the link
                    // is applied.
                    NativeUtils.reportImpressions(context, adLink.getImpTrackUrl());
                    NativeUtils.reportImpressions(context, adLink.getClickTrackUrl());
                }
            });
        }
    }

    /**
     * Replaces any layout params with MATCH_PARENT LinearLayout params, inflates the layout into
     * this view and wires the view as its own click listener.
     */
    public void initViews() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_download_button, this, true);
        buttonText = rootView.findViewById(R.id.txt_download_btn);
        progressBar = rootView.findViewById(R.id.progress_download_btn);
        progressBar.setProgressDrawable(ThemeManager.from(context).getDrawable(R.attr.download_progress_drawable));
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);

        overlayView = rootView.findViewById(R.id.ll_overlay);
        // The overlay and its left icon start hidden; only setDownloadingUI shows them, for home
        // force-recommended tasks.
        overlayView.setVisibility(View.GONE);
        View leftView = overlayView.findViewById(R.id.iv_left);
        if (leftView != null) {
            leftView.setVisibility(View.GONE);
        }

        setOnClickListener(this);
        // No app is bound yet, so this draws the plain Download label.
        setDownloadUI();
    }

    /**
     * Does nothing until an app is bound. It finds the task by publish id, updates the update
     * bean, sets an installed-based state first, then lets a usable task override it.
     */
    public void refreshState() {
        if (app == null) {
            return;
        }
        retryPending = false;
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);

        // The lookup uses the publish id, while event handlers match by package name together with
        // the publish id or download URL.
        DownloadTaskInfo downloadInfo = DownloadManager2.getInstance().findTask(app.getPublishId());

        if (!TextUtils.isEmpty(app.getPackageName())) {
            // For this application's own package the update bean is built from the app details
            // when an update can be shown. Otherwise the bean keeps its earlier value.
            if (app.getPackageName().equals(NineAppsApplication.getInstance().getPackageName())) {
                boolean isUpdate = UpdateManager.getInstance().canShowUpdate(NineAppsApplication.getInstance());
                if (isUpdate) {
                    updateBean = new AppUpdateBean();
                    updateBean.setIcon(app.getIcon());
                    updateBean.setVersionCode(app.getVersionCode());
                    updateBean.setVersionName(app.getVersionName());
                    // A publish id that is not a number leaves the bean's publish id unset and is
                    // only printed.
                    try {
                        updateBean.setPublishId(Long.parseLong(app.getPublishId()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other package takes its bean from the update map; null means no update.
                updateBean = UpdateManager.getInstance().getUpdateApps().get(app.getPackageName());
            }
        }
        LogUtils.logVerbose("downloadBtn ini state pubId:" + app.getPublishId() + " taskInfo " + downloadInfo);
        // The installed-based state is set before the task check, so a missing or skipped task
        // still leaves a correct Download, Open or Update.
        resetButtonState();
        if (downloadInfo != null) {
            boolean isForceRecApp = isForceRecTask(downloadInfo);
            // A silent download that is not force-recommended keeps the reset state unless it is
            // both auto-download and completed, and it never becomes downloadTask.
            if (downloadInfo.isSilenceDownload() && !isForceRecApp) {
                if (!downloadInfo.isAutoDownload() || !downloadInfo.isCompleted()) {
                    resetButtonState();
                    return;
                }
            }

            downloadTask = downloadInfo;
            int btnState = downloadTask.getState();
            LogUtils.logVerbose("downloadBtn intit state " + btnState);
            // A force-recommended task in fake state 2 is drawn as downloading whatever its real
            // state is.
            if (isForceRecApp && downloadTask.getForceRecAppFakeState() == 2) {
                btnState = downloadTask.getForceRecAppFakeState();
            }
            // Task states 1 and 2 map to button 2, 3 to 1 (Continue), 6 to 6 (Retry), 4 to 2 or to
            // 7 for incremental updates, and 5 is decided by updateUiForTask.
            switch (btnState) {
                case 1:
                case 2: {
                    updateProgress(downloadTask, downloadTask.getDownloadSize());
                    setButtonUI(2);
                    break;
                }
                case 3: {
                    updateProgress(downloadTask, downloadTask.getDownloadSize());
                    setButtonUI(1);
                    break;
                }
                case 6: {
                    updateProgress(downloadTask, downloadTask.getDownloadSize());
                    setButtonUI(6);
                    break;
                }
                case 4: {
                    updateProgress(downloadTask, downloadTask.getDownloadSize());
                    if (oldVersionMode) {
                        setButtonUI(2);
                    } else if (updateBean != null && updateBean.isIncrementUpdate()) {
                        setButtonUI(7);
                    } else {
                        setButtonUI(2);
                    }
                    break;
                }
                // Task state 5 redraws no progress; updateUiForTask picks Install, Open or Update
                // instead.
                case 5: {
                    updateUiForTask(downloadTask);
                    break;
                }
                default: {
                    resetButtonState();
                    break;
                }
            }

        }
    }

    /**
     * The ad plugin calls back here to go on with the download. It enters handleButtonState
     * directly, skipping tryShowAdPlugin, so the ad is not offered again.
     */
    @Override
    public void onAdNeedDownload(AdPluginObject info, String from) {
        handleButtonState();
    }

    /**
     * Registering here and removing in onDetachedFromWindow keeps events flowing only while
     * attached; the refresh catches changes missed while detached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadEventDispatcher.getInstance().addTaskListener(this);
        PackageManagerHelper.getInstance().addCallback(this);
        refreshButtonState();
    }

    /**
     * Order matters: the throttle first, then the H5 shortcut, the log listener, and the
     * permission gate. The click action runs at once only when the permissions are already held.
     */
    @Override
    public void onClick(View v) {
        if (!isClickThrottled()) {
            return;
        }
        // openH5Game reads app directly, so an app must be bound before the first click.
        if (openH5Game()) {
            return;
        }
        if (logClickListener != null) {
            logClickListener.onLogClick(installed);
        }

        if (checkStoragePermission()) {
            onButtonClicked();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadEventDispatcher.getInstance().removeTaskListener(this);
        PackageManagerHelper.getInstance().removeCallback(this);
    }

    @Override
    public void onResponseFailure(Exception exception, Object object) {
        if (object instanceof PopDownloadRequest) {
            LogUtils.logDebug("PopDownloadConfigRequest error." + exception);
        }
    }

    /**
     * Handles the pop-download reply: type 0 does nothing, type 1 opens the alert dialog activity,
     * type 2 logs an event and shows a long icon toast. Other types are ignored.
     */
    @Override
    public void onResponseSuccess(Object response, Object object, boolean cache) {
        if (object instanceof PopDownloadRequest && response instanceof PopDownloadConfig) {
            PopDownloadConfig config = (PopDownloadConfig) response;
            switch (config.getType()) {
                case 0:
                    break;
                case 1: {
                    Bundle bundle = new Bundle();
                    // The whole config is passed to the dialog activity as the "EXTRAS"
                    // parcelable.
                    bundle.putParcelable("EXTRAS", config);
                    DownloadAlertDialogActivity.start(bundle);
                    break;
                }
                case 2: {
                    StatisticsManager.getInstance().logEvent(
                            "10001",
                            "165_3_{type}_0_{action}".replace("{type}", "3")
                                    .replace("{action}", "0")
                    );
                    ToastUtils.showIconToast(R.drawable.ic_toast_download, config.getToastText(), Toast.LENGTH_LONG);
                    break;
                }
            }

        }
    }

    /**
     * Returning false for H5 apps with a body leaves the touch unconsumed, so the standard click
     * handling in the superclass is skipped for them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (app != null && app.getIsH5() && app.getH5Body() != null) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Chooses between Update (installed, old-version mode off, update bean present), Open
     * (installed) and Download (not installed); isAppInstalled also records the result in
     * installed.
     */
    public void resetButtonState() {
        boolean isInstalled = isAppInstalled(context, app.getPackageName(), app.getVersionName());
        if (isInstalled) {
            if (!oldVersionMode && updateBean != null) {
                setButtonUI(5);
            } else {
                setButtonUI(3);
            }
        } else {
            setButtonUI(0);
        }
    }

    /**
     * Adds the preset marker to the URL once: the contains check stops a second bind from
     * appending it again. An empty address is left alone, but the stat flag is still set.
     */
    public void applyPresetFlag() {
        if (app != null && app.isPreseted()) {
            String url = app.getDownloadAddress();
            if (!TextUtils.isEmpty(url) && !(url.contains("&preseted=1"))) {
                url += "&preseted=1";
                app.setDownloadAddress(url);
            }
            if (statParams != null) {
                statParams.put("preseted", "1");
            }
        }
    }

    /**
     * Needs a context, a task and a non-empty local path; otherwise nothing happens.
     */
    public void openDownloadedFile() {
        if (context == null || downloadTask == null) {
            return;
        }
        if (TextUtils.isEmpty(downloadTask.getLocalPath())) {
            return;
        }

        // A true result from enqueueTask shows the file_deleteed_tips message and switches to the
        // downloading UI instead of installing.
        if (DownloadTaskHelper.enqueueTask(downloadTask)) {
            ToastUtils.showToastResAsync(R.string.file_deleteed_tips);
            setButtonUI(2);
        } else {
            AppInstallHelper.installDownloadedTask(context, downloadTask);
            // Auto-download installs also log a package event under "10015".
            if (downloadTask.isAutoDownload()) {
                StatisticsManager.getInstance().logPackageEvent(
                        "10015",
                        "91_7_7_2_0",
                        downloadTask.getPackageName()
                );
            }

        }
    }

    /**
     * True when the bound app has ad plugin info; event handlers then match tasks by download URL.
     */
    public final boolean isAdDownload() {
        if (app == null) {
            return false;
        }
        return app.getAdPluginInfo() != null;
    }

    /**
     * Unlike bindApp, this keeps the current statF, statParams and open interceptor. A null app is
     * ignored and the old binding stays.
     */
    public void setApp(AppDetails app) {
        if (app == null) {
            return;
        }
        this.app = app;
        applyPresetFlag();
        refreshState();
    }

    public void setAppOldVersionMode(boolean oldVersionMode) {
        this.oldVersionMode = oldVersionMode;
    }

    public void setAppOpenInterceptor(AppOpenInterceptor appOpenInterceptor) {
        this.appOpenInterceptor = appOpenInterceptor;
    }

    public void setBtnTextSize(float size) {
        if (buttonText != null) {
            buttonText.setTextSize(size);
        }
    }

    /**
     * The state listener is told before buttonState changes, so getButtonState still returns the
     * old state inside that callback.
     */
    public void setButtonUI(int state) {
        if (downloadStateListener != null) {
            downloadStateListener.onStateChanged(state, app);
        }
        buttonState = state;
        switch (buttonState) {
            case 4: {
                setInstallUI();
                break;
            }
            case 0: {
                setDownloadUI();
                break;
            }
            case 1: {
                setContinueUI();
                break;
            }
            case 2: {
                setDownloadingUI();
                break;
            }
            case 6: {
                setRetryUI();
                break;
            }
            case 3: {
                setOpenUI();
                break;
            }
            case 5: {
                setUpdateUI();
                break;
            }
            case 7: {
                setIncrementUpdateUI();
            }
        }
        // Every state except 2 hides the overlay and makes its left icon visible again, ready for
        // the next time setDownloadingUI shows it.
        if (buttonState != 2) {
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
                View leftView = overlayView.findViewById(R.id.iv_left);
                if (leftView != null && leftView.getVisibility() != View.VISIBLE) {
                    leftView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    public void setForceRecAppShowPosition(String position) {
        this.forceRecPosition = position;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setIsDownloadClickFromSearchHint(boolean isSearchHintClick) {
        this.isSearchHintClick = isSearchHintClick;
    }

    public void setNeedRequestDialogData(boolean needRequestDialogData) {
    }

    public void setOnDownloadBtnStateChange(OnDownloadBtnStateChangeListener listener) {
        this.downloadStateListener = listener;
    }

    public void setOnLogClickListener(OnLogClickListener listener) {
        this.logClickListener = listener;
    }

    public void setProgressBarDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    public void setShowDatapackDownloadDialog(boolean showDatapackDialog) {
        this.showDatapackDialog = showDatapackDialog;
    }

    /**
     * Also stored, so later state changes reuse the color unless it is 0.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        buttonText.setTextColor(color);
    }

    /**
     * Also stored; passing null makes later idle states fall back to the themed background.
     */
    public void setTextViewDrawable(Drawable drawabel) {
        this.backgroundDrawable = drawabel;
        buttonText.setBackground(drawabel);
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    /**
     * A FullTrackInfo with a positive track id replaces trackId; other info leaves the current id
     * unchanged.
     */
    @Override
    public void setTrackInfo(TrackInfo trackInfo) {
        super.setTrackInfo(trackInfo);
        if (trackInfo instanceof FullTrackInfo) {
            FullTrackInfo info = (FullTrackInfo) trackInfo;
            if (info.trackId > 0) {
                setTrackId(info.trackId);
            }
        }
    }

    /**
     * Only in state 0 with ad plugin info. The ad helper gets this view as its listener, and
     * onAdNeedDownload carries on with the click.
     */
    public final boolean tryShowAdPlugin() {
        if (app != null && app.getAdPluginInfo() != null && buttonState == 0) {
            AdPluginObject adPluginObject = app.getAdPluginInfo();
            app.getAdStaticsHelper().handleClick(this, adPluginObject, this);
            return true;
        }
        return false;
    }

    /**
     * A completed task found by publish id is installed, or re-queued when enqueueTask returns
     * true; either way the caller stops and does not start a new download.
     */
    public final boolean tryOpenCompletedTask() {
        if (app != null) {
            DownloadTaskInfo downloadTaskInfo = DownloadManager2.getInstance().findTask(app.getPublishId());

            if (downloadTaskInfo != null && downloadTaskInfo.isCompleted()) {
                if (DownloadTaskHelper.enqueueTask(downloadTaskInfo)) {
                    ToastUtils.showToastResAsync(R.string.file_deleteed_tips);
                    setButtonUI(2);
                } else {
                    AppInstallHelper.installDownloadedTask(context, downloadTaskInfo);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the app has no H5 body. Otherwise it opens the game and returns true, so
     * onClick goes no further.
     */
    public final boolean openH5Game() {
        MiniGame h5Body = app.getH5Body();
        if (h5Body == null) {
            return false;
        }
        // The body chooses between an external browser via ACTION_VIEW and the in-app web view.
        if (h5Body.isStartBrowser()) {
            Uri uri = Uri.parse(h5Body.getJumpUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } else {
            CommonWebViewActivity.startGameWebView(context, h5Body.getJumpUrl(), statF, h5Body.getTitle(), h5Body.getId());
        }
        // the opened game goes to the top of "My games"
        new com.prinerel.viewmodel.h5game.MyGameViewModel().addGame(h5Body);
        return true;
    }

    /**
     * For example, minSystemVersion 26 on an SDK 24 device returns true and the confirm dialog is
     * shown first. No app bound returns false.
     */
    public final boolean isMinVersionUnmet() {
        return app != null && app.getMinSystemVersion() > SystemInfo.getSdkVersion();
    }

    /**
     * Null entries in the list are skipped.
     */
    public final void notifyStateListeners() {
        if (stateListeners != null) {
            for (OnButtonStateListener listener : stateListeners) {
                if (listener != null) {
                    listener.onButtonStateChanged(this, buttonState, app);
                }
            }
        }
    }

    /**
     * Posts a snapshot of the icon view on the default EventBus; nothing is posted when
     * setImageView was not called.
     */
    public final void postButtonImageEvent() {
        if (imageView == null) {
            return;
        }
        AnimSnapshot animl = new AnimSnapshot(imageView, statF);
        EventBus.getDefault().post(animl);
    }

    /**
     * Only in old-version mode, with package name and version name put into the template.
     */
    public final void reportUpdateStat() {
        if (app != null && oldVersionMode) {
            String content = "214_{PKGNAME}_{VERSION}_0_2".replace("{PKGNAME}", String.valueOf(app.getPackageName())).replace("{VERSION}", String.valueOf(app.getVersionName()));
            StatisticsManager.getInstance().logEvent("10003", content);
        }
    }

    /**
     * Silent downloads that are not force-recommended reset the button instead of drawing
     * progress. Only a task for the bound package with a known positive file size changes the bar.
     */
    public void updateProgress(DownloadTaskInfo downloadInfo, long count) {
        if (downloadInfo.isSilenceDownload() && !isForceRecTask(downloadInfo)) {
            resetButtonState();
            return;
        }

        if (downloadInfo.getPackageName() != null && downloadInfo.getPackageName().equalsIgnoreCase(app.getPackageName())) {
            if (downloadInfo.getFileSize() <= 0) {
                return;
            }

            long currentFileSize = downloadInfo.getFileSize();
            // The file size becomes the bar's maximum, cast to int.
            progressBar.setMax((int) currentFileSize);

            // Progress never moves backward: with progress at 500 a count of 400 is ignored. For
            // home tasks the stored progress is the scaled value, so the check compares 0.4 times
            // the earlier count with the new count.
            if (progressBar.getProgress() > count) {
                return;
            }

            // Home-page recommended tasks show a partial primary progress over the real secondary progress
            if (isHomeForceRecTask(downloadInfo)) {
                // For example, a count of 1000 sets primary progress to 400 and secondary to 1000.
                int currentCount = (int) (count * 0.4);
                progressBar.setProgress(currentCount);
                progressBar.setSecondaryProgress((int) count);
            } else {
                progressBar.setProgress((int) count);
            }

            invalidate();
        }
    }

    /**
     * Home and upgrade force-recommended tasks use fake states: 0 shows Download or Update, 5
     * shows Install, and any other fake state leaves the UI that refreshState already set.
     */
    public final void updateUiForTask(DownloadTaskInfo task) {
        int fakeState = task.getForceRecAppFakeState();
        if (isHomeForceRecTask(task)) {
            if (fakeState == 0) {
                setButtonUI(0);
            } else if (fakeState == 5) {
                setButtonUI(4);
            }
        } else if (isUpgradeForceRecTask(task)) {
            if (fakeState == 0) {
                setButtonUI(5);
            } else if (fakeState == 5) {
                setButtonUI(4);
            }
        } else {
            // Ordinary finished tasks: installed shows Update when the update map has an entry and
            // Open otherwise; not installed shows Install. The update map is read afresh here and
            // the field is left untouched.
            boolean isInstalled = isAppInstalled(context, task.getPackageName(), app.getVersionName());
            if (isInstalled) {
                AppUpdateBean updateBean = null;
                if (!TextUtils.isEmpty(app.getPackageName())) {
                    updateBean = UpdateManager.getInstance().getUpdateApps().get(app.getPackageName());
                }
                if (updateBean != null) {
                    setButtonUI(5);
                } else {
                    setButtonUI(3);
                }
            } else {
                setButtonUI(4);
            }
        }
    }

    /**
     * Binds the app together with its statistics source. A null app is ignored, and null
     * statParams keeps the current map; a non-null map is stored as the same object, so later puts
     * show up in the caller's map.
     */
    public void bindApp(AppDetails app, String statF, HashMap<String, String> statParams) {
        if (app == null) {
            return;
        }
        this.app = app;
        this.statF = statF;
        if (statParams != null) {
            this.statParams = statParams;
        }
        applyPresetFlag();
        refreshState();
        // The interceptor is cleared after every bind, so a caller must set it again after
        // bindApp.
        appOpenInterceptor = null;
    }

    /**
     * Draws custom text at a pixel size in the idle style and resets progress, without changing
     * buttonState; the next state change overwrites it.
     */
    public void setButtonText(String text, float size) {
        buttonText.setText(text);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        if (backgroundDrawable != null) {
            buttonText.setBackground(backgroundDrawable);
        } else {
            buttonText.setBackground(ThemeManager.from(context).getDrawable(R.attr.download_button_bg));
        }

        if (textColor != 0) {
            buttonText.setTextColor(textColor);
        } else {
            int textColor = ThemeManager.from(context).getColor(R.attr.download_button_text_color);
            buttonText.setTextColor(textColor);
        }

        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        buttonText.setVisibility(View.GONE);
        buttonText.setVisibility(View.VISIBLE);
    }

    /**
     * Used for force-recommended tasks. Once the package matches, it adopts the task and maps the
     * state without the silent and force-recommend resets that updateDownloadStatus applies.
     */
    public void handleTaskStatus(DownloadTaskInfo downloadInfo, long count, int state) {
        if (app != null && downloadInfo.getPackageName() != null && downloadInfo.getPackageName().equalsIgnoreCase(app.getPackageName())) {
            downloadTask = downloadInfo;
            switch (state) {
                case 2: {
                    updateProgress(downloadInfo, count);
                    setButtonUI(2);
                    break;
                }
                case 3: {
                    setButtonUI(1);
                    break;
                }
                case 6: {
                    setButtonUI(6);
                    break;
                }
                case 4: {
                    if (oldVersionMode) {
                        setButtonUI(2);
                    } else if (updateBean != null && updateBean.isIncrementUpdate()) {
                        setButtonUI(7);
                    } else {
                        setButtonUI(2);
                    }
                    break;
                }
                case 5: {
                    setButtonUI(4);
                    break;
                }
                // State 7 rebuilds everything through refreshState instead of setting a single
                // state.
                case 7: {
                    refreshButtonState();
                    break;
                }
                // Unknown states are shown as downloading.
                default: {
                    setButtonUI(2);
                    break;
                }
            }
        }
    }

    /**
     * Silent downloads, except when state is 5, and every force-recommended app get the
     * installed-based reset state. Other tasks for the bound package use the same mapping as
     * handleTaskStatus.
     */
    public void updateDownloadStatus(DownloadTaskInfo downloadInfo, long count, int state) {
        if ((downloadInfo.isSilenceDownload() && state != 5)
                || downloadInfo.isForceRecommendApp()) {
            resetButtonState();
        } else {
            LogUtils.logVerbose("downloadBtn updateDownloadStatus app id " + app.getPublishId()
                    + " downlaodId " + downloadInfo.getPublicId()
                    + "state " + state
                    + " app package " + app.getPackageName() + " down info package " + downloadInfo.getPackageName());
            if (app != null && downloadInfo.getPackageName() != null && downloadInfo.getPackageName().equalsIgnoreCase(app.getPackageName())) {
                downloadTask = downloadInfo;
                switch (state) {
                    case 2: {
                        updateProgress(downloadInfo, count);
                        setButtonUI(2);
                        break;
                    }
                    case 3: {
                        setButtonUI(1);
                        break;
                    }
                    case 6: {
                        setButtonUI(6);
                        break;
                    }
                    case 4: {
                        if (oldVersionMode) {
                            setButtonUI(2);
                        } else if (updateBean != null && updateBean.isIncrementUpdate()) {
                            setButtonUI(7);
                        } else {
                            setButtonUI(2);
                        }
                        break;
                    }
                    case 5: {
                        setButtonUI(4);
                        break;
                    }
                    case 7: {
                        refreshButtonState();
                        break;
                    }
                    default: {
                        setButtonUI(2);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only a removal of the bound package triggers a full refresh.
     */
    @Override
    public void onPackageMissing(String packageName) {
        if (app != null && TextUtils.equals(app.getPackageName(), packageName)) {
            refreshButtonState();
        }
    }

    /**
     * The matching key is the task's public id, or its download URL in old-version mode or for ad
     * apps. The package name must also match and tasks with resource type 8 are ignored.
     */
    @Override
    public void onTaskSizeChanged(DownloadTaskInfo downloadInfo, long count) {
        String publishIdStr = String.valueOf(downloadInfo.getPublicId());

        if (oldVersionMode) {
            publishIdStr = downloadInfo.getDownloadUrl();
        } else if (isAdDownload()) {
            publishIdStr = downloadInfo.getDownloadUrl();
        }

        // contains is a substring test: publishId "123" matches the key "123", and also a key such
        // as "51234".
        boolean result =
                publishIdStr != null && app != null && app.getPublishId() != null && publishIdStr.contains(app.getPublishId());
        if (downloadInfo.getPackageName() != null && app != null && downloadInfo.getPackageName().equals(app.getPackageName())
                && result
                && downloadInfo.getResType() != 8) {
            // Force-recommended tasks at this position always go through the downloading path with
            // the reported count; others use the task's own download size and state.
            if (isForceRecTask(downloadInfo)) {
                handleTaskStatus(downloadInfo, count, 2);
            } else {
                updateDownloadStatus(downloadInfo, downloadInfo.getDownloadSize(), downloadInfo.getState());
            }

        }
    }

    /**
     * Uses the same matching rules as onTaskSizeChanged.
     */
    @Override
    public void onTaskStateChanged(DownloadTaskInfo downloadInfo, int newState, int oldState) {

        String publishIdStr = String.valueOf(downloadInfo.getPublicId());
        if (oldVersionMode) {
            publishIdStr = downloadInfo.getDownloadUrl();
        } else if (isAdDownload()) {
            publishIdStr = downloadInfo.getDownloadUrl();
        }
        boolean result =
                publishIdStr != null && app != null && app.getPublishId() != null && publishIdStr.contains(app.getPublishId());
        if (downloadInfo.getPackageName() != null && app != null && downloadInfo.getPackageName().equals(app.getPackageName())
                && result
                && downloadInfo.getResType() != 8) {
            // Any state change of a force-recommended task at this position is passed as state 5,
            // which draws Install; the file size given as count is not used by that branch.
            if (isForceRecTask(downloadInfo)) {
                handleTaskStatus(downloadInfo, downloadInfo.getFileSize(), 5);
            } else {
                updateDownloadStatus(downloadInfo, downloadInfo.getDownloadSize(), newState);
            }
        }
    }

    @Override
    public void onTaskUpdated(DownloadTaskInfo oldInfo) {
    }

    /**
     * A found package refreshes the button only when it is the bound package; in old-version mode
     * its version name must also equal the app's.
     */
    @Override
    public void onPackageFound(PackageInfo pkgInfo) {
        if (app != null && pkgInfo != null) {
            String appPkgName = app.getPackageName();
            String pkgName = pkgInfo.packageName;
            String versionName = pkgInfo.versionName;
            if (!TextUtils.isEmpty(appPkgName)) {
                if (!TextUtils.isEmpty(pkgName)) {
                    if (pkgName.equals(appPkgName)) {
                        if (oldVersionMode) {
                            if (!TextUtils.isEmpty(versionName) && versionName.equals(app.getVersionName())) {
                                refreshButtonState();
                            }
                        } else {
                            refreshButtonState();
                        }
                    }
                }
            }
        }
    }

    /**
     * Old-version mode needs the exact version to be installed, while normal mode accepts any
     * installed version. Both record the result in installed.
     */
    public final boolean isAppInstalled(Context context, String packageName, String versionName) {
        boolean isInstalled = false;
        if (oldVersionMode) {
            isInstalled = AppInstallHelper.isPackageVersionInstalled(context, packageName, versionName);
            this.installed = isInstalled;
        } else {
            isInstalled = AppInstallHelper.isPackageInstalled(context, packageName);
            this.installed = isInstalled;
        }
        return isInstalled;
    }

    @Override
    public void onAdClick(AdPluginObject adPluginObject) {
    }

    @Override
    public void onAdClosed(AdPluginObject adPluginObject) {
    }

    @Override
    public void onAdImpression(AdPluginObject adPluginObject) {
    }

    @Override
    public void onAdLoadFailed(int code, String error) {
    }

    @Override
    public void onAdLoaded(List<AdPluginObject> list) {
    }

    @Override
    public void onComplete() {

    }

    /**
     * Lets the owner veto opening the installed app: true means openInstalledApp returns without
     * opening.
     */
    public interface AppOpenInterceptor {
        boolean shouldIntercept();
    }

    /**
     * Told on each handled click, before the action runs, with the state as it was then.
     */
    public interface OnButtonStateListener {
        void onButtonStateChanged(View button, int state, AppDetails appDetails);
    }

    /**
     * Told on every setButtonUI call, before the new state is stored.
     */
    public interface OnDownloadBtnStateChangeListener {
        void onStateChanged(int state, AppDetails appDetails);
    }

    /**
     * The default method does nothing, so implementers override only what they need; it receives
     * the last installed check.
     */
    public interface OnLogClickListener {
        default void onLogClick(boolean isInstalled) {
        }
    }
}
