/*
 * Shows an app's icon, title and one-line description in a dialog with one action button that
 * downloads, updates, installs or opens that app. The caller sets the details before the dialog is
 * first shown. onCreate binds them, copies the package name and calls updateActionButton, which
 * picks actionType from the install state and any existing download task. A click on the action
 * button runs performAction with that actionType and then dismisses, while cancel only dismisses.
 * Both buttons record a statistics event whose tag comes from one template with a different digit.
 */
package app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.download.DownloadTaskHelper;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.PackageUtils;
import app.update.GpProxyDownloader;
import app.util2.AppInstallHelper;
import app.util2.AppUtils;
import app.util2.DisplayUtil;
import app.util2.SystemUtils;
import app.util2.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.HashMap;

/**
 * Dialog that offers an app with a single download, update, install or open action.
 */
public class AppDownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * App details
     */
    public AppDetails appDetails;

    public ImageView iconView;

    public TextView titleView;
    public TextView descriptionView;
    public TextView cancelButton;
    public TextView actionButton;
    /**
     * Copied from appDetails in onCreate. performAction returns when it is null and
     * updateActionButton when it is null or empty, so neither acts before onCreate has run with
     * details.
     */
    public String packageName;

    // 0 download, 3 open, 4 install, 5 update
    public int actionType = -1;
    /**
     * The constructor's context, used for the install checks, the toasts and the liveness check in
     * show.
     */
    public Context context;

    public AppDownloadDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must be called before the first show, because onCreate reads appDetails once to fill the
     * views; a later call does not refresh them.
     */
    public void setAppDetails(AppDetails appDetails) {
        this.appDetails = appDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cleancache_getapp);
        TextView titleView = findViewById(R.id.dialog_title);
        iconView = findViewById(R.id.download_icon);
        this.titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.app_description);
        cancelButton = findViewById(R.id.cancel);
        actionButton = findViewById(R.id.action);

        // The window gets a transparent background and a width of the screen minus a margin on
        // each side, with height wrapping the content; a 1080 px screen with a 48 px margin gives
        // a 984 px wide dialog.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(DisplayUtil.getScreenWidth(getContext())
                - getContext().getResources().getDimensionPixelSize(R.dimen.dialog_absolute_margin) * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Without details the dialog still shows, but no listeners are attached, so neither button
        // responds and actionType stays -1.
        if (appDetails == null) {
            return;
        }

        Glide.with(getContext())
            .asBitmap()
            .load(appDetails.getIcon())
            .apply(RequestOptions.placeholderOf(R.drawable.ic_default))
            .into(iconView);

        descriptionView.setText(appDetails.getaWordDetail());
        this.titleView.setText(appDetails.getTitle());

        packageName = appDetails.getPackageName();

        cancelButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        updateActionButton();
    }

    /**
     * Picks the single action to show, in priority order: update when installed and the offered
     * version is newer, then open when installed, then install for a finished download, else download. An empty
     * package name leaves the label and actionType untouched.
     */
    public final void updateActionButton() {

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Update wins over open: if the package is installed and its installed version code is
        // below the offered one, it gets the update label. For example, installed 120 and offered
        // 121 give actionType 5. A missing offered version code skips this check.
        if (appDetails.getVersionCode() != null &&
            AppInstallHelper.isPackageInstalled(context, packageName) &&
            PackageUtils.getInstalledVersionCode(context,
                packageName) < Float.valueOf(appDetails.getVersionCode())) {
            actionType = 5;
            actionButton.setText(R.string.button_update);
            return;
        }

        if (AppInstallHelper.isPackageInstalled(context, packageName)) {
            actionType = 3;
            actionButton.setText(R.string.button_open);
            return;
        }

        // Only reached when the package is not installed. A task that exists but is not completed
        // leaves actionType and the label as they were, so if actionType is still -1,
        // performAction then does nothing.
        final DownloadTaskInfo info =
            DownloadTaskHelper.findTaskByPackage(appDetails.getPackageName());

        if (info != null) {
            if (info.isCompleted()) {
                actionType = 4;
                actionButton.setText(R.string.install);
            }
        } else {
            actionType = 0;
            actionButton.setText(R.string.screen_folder_clean_dialog_download_now);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        // Showing is skipped when SystemUtils reports the context's activity as not alive, so no
        // window is added for a finished screen.
        if(!SystemUtils.isActivityAlive(context))
            return;
        super.show();
    }

    @Override
    public void onClick(View v) {
        // The action button runs the chosen action and then dismisses; with no details it only
        // dismisses. Cancel dismisses and records tag 160_6_0_0_5 under event 10001.
        switch (v.getId()) {
            case R.id.action:
                if (null == appDetails)
                    dismiss();
                else {
                    performAction();
                    dismiss();
                }
                break;

            case R.id.cancel:
                dismiss();
                StatisticsManager.getInstance().trackEvent(
                        "10001",
                        "160_6_0_0_{D}".replace("{D}", "5"));
                break;
        }
    }

    /**
     * Dispatches on actionType as set by updateActionButton, and any value other than 0, 3, 4 or
     * 5, including the initial -1, does nothing. Download and update differ only in event id
     * (10003 versus 10015) and tag digit (4 versus 2). Both report through DownloadStatReporter,
     * track the event, start a proxy download with source CleanCacheFinish and then show a
     * downloading toast.
     */
    public final void performAction() {
        if (null == packageName)
            return;
        switch (actionType) {
            case 0:
                // The template yields 160_6_0_0_4 here, and the same tag is passed to the report,
                // the event and the download call.
                String addtionTag = "160_6_0_0_{D}".replace("{D}", "4");

                DownloadStatReporter.reportAppDetailsDownload("10003",
                    addtionTag, appDetails);

                StatisticsManager.getInstance().trackEvent("10003", addtionTag);

                GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails,
                    0, "CleanCacheFinish",
                    addtionTag, "10003");
                Toast.makeText(context, R.string.downloading_text, Toast.LENGTH_SHORT).show();
                break;

            // Open and install each act first and then track event 10001, with tag digits 1 and 3.
            case 3:
                AppUtils.openApp(context, packageName);
                StatisticsManager.getInstance().trackEvent(
                        "10001",
                        "160_6_0_0_{D}".replace("{D}", "1"));
                break;

            case 5:
                String addTag = "160_6_0_0_{D}".replace("{D}", "2");
                DownloadStatReporter.reportAppDetailsDownload("10015",
                    addTag, appDetails);

                StatisticsManager.getInstance().trackEvent("10015", addTag);
                GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails,
                    0, "CleanCacheFinish",
                    addTag, "10015");
                Toast.makeText(context, R.string.downloading_text, Toast.LENGTH_SHORT).show();
                break;

            case 4:
                installFromDownload(packageName);
                StatisticsManager.getInstance().trackEvent(
                        "10001",
                        "160_6_0_0_{D}".replace("{D}", "3"));
                break;
        }
    }

    /**
     * Installs the downloaded file of the given package.
     */
    public void installFromDownload(String packageName) {
        // Looks the task up again and stops when there is no context, no task or an empty local
        // path. When DownloadTaskHelper.enqueueTask returns true, a file-deleted toast is shown.
        // Otherwise the file is installed, and for a task flagged as business, event 10010 is
        // tracked with the package name as an extra.
        DownloadTaskInfo info = DownloadTaskHelper.findTaskByPackage(packageName);
        if (null != context && null != info) {
            String localPath = info.getLocalPath();
            if (TextUtils.isEmpty(localPath))
                return;
            boolean isDeleted = DownloadTaskHelper.enqueueTask(info);
            if (isDeleted)
                ToastUtils.showToastResAsync(R.string.file_deleteed_tips);
            else {
                AppInstallHelper.installDownloadedTask(context, info);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("packageName", info.getPackageName());
                if (info.isBussiness())
                    StatisticsManager.getInstance().trackEventWithExtras("10010",
                            "160_4_2_1_0", null, extra);
            }
        }
    }
}
