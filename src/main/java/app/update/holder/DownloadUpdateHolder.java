/*
 * Binds one row of the update list that tracks a download, either an ordinary update for an
 * installed package or a task downloaded silently in advance, and keeps its progress views in step
 * with the download. bind routes silently pre-downloaded beans to bindPreDownload; otherwise it
 * reads the installed PackageInfo, fills sizes, description, name, icon and versions, then calls
 * refreshDownloadState. updateDownloadState and updatePreDownloadState switch between the info
 * layout and the progress layout, but only for the task matching updateBean. displayType picks the
 * statistics keys and the detail source, and the DownloadButton reports back through two state
 * listeners.
 */
package app.update.holder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.download.manager.DownloadManager2;
import app.image.transform.AppIconModels;
import app.image.transform.IconModels;
import app.update.PackageManagerHelper;
import app.stat2.StatisticsManager;
import app.task.DownloadCallback;
import app.update.ui.UpdatePopupWindow;
import app.update.tasks.AppUpdateDownloader;
import app.util2.AppChannelUtils;
import app.util2.DisplayUtil;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.widget.DownloadButton;
import com.mobile.indiapp.widget.ExpandableTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 升级APP布局界面管理类
 */
public class DownloadUpdateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadButton.OnButtonStateListener {

    /**
     * Set by bind and bindPreDownload; its package name decides which download updates this row
     * accepts, and onClick passes it to the popup and the detail screen.
     */
    public AppUpdateBean updateBean;
    public Context context;
    /**
     * Given at construction; only 2 and 3 produce statistics keys and a detail source, with {type}
     * replaced by 5 and 4 respectively.
     */
    public int displayType;

    public ImageView iconView;
    public TextView nameView;
    public TextView incrementSizeView;
    public ImageView incrementIconView;
    public TextView sizeView;
    public RelativeLayout infoLayout;
    public TextView statusView;
    public TextView downloadStatusView;
    public ProgressBar downloadProgress;
    public ProgressBar installProgress;
    public RelativeLayout progressLayout;
    public ImageView actionView;
    public DownloadButton downloadButton;

    public ExpandableTextView descriptionView;
    public View autoDownloadView;
    public TextView versionView;

    /**
     * Bottom margin of the download button's parent as inflated, captured once so bind can restore
     * it after a bind without a description lowered it to 15dp.
     */
    private int descBottomMargin;
    /**
     * Task bound by bindPreDownload and cleared to null at the start of every bind;
     * preDownloadListener reads it when the button changes state.
     */
    private DownloadTaskInfo preDownloadTask;
    /**
     * The event carries the task's package name and an apkType parameter of xapk or apk, taken
     * from the AppDetails the button passes in.
     */
    private final DownloadButton.OnButtonStateListener preDownloadListener = new DownloadButton.OnButtonStateListener() {
        @Override
        public void onButtonStateChanged(View view, int state, AppDetails details) {
            DownloadTaskInfo current = preDownloadTask;
            if (current != null && !current.isCompleted(current.getForceRecAppFakeState())) {
                Map<String, String> params = new HashMap<>();
                params.put("apkType", details.isXapk() ? "xapk" : "apk");
                StatisticsManager.getInstance().trackEvent("10003", "103_4_0_0_1", current.getPackageName(), params);
            }
        }
    };


    public DownloadUpdateHolder(View view, int type) {
        super(view);
        iconView = view.findViewById(R.id.app_update_item_round);
        nameView = view.findViewById(R.id.app_update_item_name);
        incrementSizeView = view.findViewById(R.id.incrementSize);
        incrementIconView = view.findViewById(R.id.incrementSize_icon);
        sizeView = view.findViewById(R.id.app_update_item_size);
        infoLayout = view.findViewById(R.id.app_update_item_info_layout);

        statusView = view.findViewById(R.id.app_update_item_status);
        downloadStatusView = view.findViewById(R.id.app_update_item_status_2);
        downloadProgress = view.findViewById(R.id.app_download_progress);
        installProgress = view.findViewById(R.id.app_install_progress);
        progressLayout = view.findViewById(R.id.app_update_item_progress_layout);
        actionView = view.findViewById(R.id.app_update_item_action);
        downloadButton = view.findViewById(R.id.app_update_item_downloader);
        TextView changelog = view.findViewById(R.id.app_update_item_desc_operator);
        ImageButton expandButton = view.findViewById(R.id.app_update_item_desc_state);
        descriptionView = view.findViewById(R.id.app_update_item_desc);
        ViewStub autoStub = view.findViewById(R.id.auto_download_stub);
        view.findViewById(R.id.auto_download_icon);
        autoDownloadView = view.findViewById(R.id.auto_download_flag);

        versionView = view.findViewById(R.id.app_update_item_version);
        context = view.getContext();
        displayType = type;
        // Read here, before any bind has changed the margin, so it holds the value from the
        // layout.
        descBottomMargin = ((RelativeLayout.LayoutParams) ((View) downloadButton.getParent()).getLayoutParams()).bottomMargin;

    }

    public void bind(final AppUpdateBean bean, int position) {
        // Both pre-download markers are reset first because the holder is reused for ordinary and
        // pre-downloaded rows; bindPreDownload sets them again.
        downloadButton.setForceRecAppShowPosition("");
        preDownloadTask = null;
        if (bean != null && bean.isSilentPreDownload()) {
            bindPreDownload(bean, position);
            return;
        }

        this.updateBean = bean;
        String packageName = bean.getPackageName();
        // Without an installed PackageInfo the row is left as it was last bound, since the name
        // and current version come from that PackageInfo.
        PackageInfo packageInfo = PackageManagerHelper.getInstance().getPackageInfo(packageName);
        if (null == packageInfo) {
            return;
        }

        // The AppDetails built from the bean feed the DownloadButton below.
        AppDetails app = AppUpdateBean.getAppDetailsByUpdateBean(context, bean);

        String size;
        // Incremental updates where isGpUser is false show the increment as the main size and the
        // full size beside the increment icon; e.g. a 4 MB increment on a 30 MB package shows 4 MB
        // and 30 MB.
        if (bean.isIncrementUpdate() && !AppChannelUtils.isGpUser(context)) {
            incrementSizeView.setVisibility(View.VISIBLE);
            incrementIconView.setVisibility(View.VISIBLE);
            String realSize = Formatter.formatFileSize(context, bean.getGzipOrFullSize());
            incrementSizeView.setText(realSize);

            size = formatSize(bean, String.valueOf(bean.getIncrementSize()));
        } else {
            incrementSizeView.setVisibility(View.GONE);
            incrementIconView.setVisibility(View.GONE);
            size = formatSize(bean, String.valueOf(bean.getGzipOrFullSize()));
        }

        DownloadTaskInfo downloadTaskInfo = AppUpdateDownloader.findDownloadTask(bean);
        // A finished download shows the full size beside the icon, sets the main size to 0MB and
        // reveals the auto-download flag for tasks that were downloaded automatically.
        if (downloadTaskInfo != null && downloadTaskInfo.isCompleted()) {
            String realSize = Formatter.formatFileSize(context, bean.getGzipOrFullSize());
            incrementSizeView.setText(realSize);
            incrementSizeView.setVisibility(View.VISIBLE);
            incrementIconView.setVisibility(View.VISIBLE);
            if (downloadTaskInfo.isAutoDownload()) {
                autoDownloadView.setVisibility(View.VISIBLE);
            }
            size = "0MB";
        }

        downloadButton.setApp(app);
        downloadButton.setTag(packageName);
        sizeView.setText(size);

        descriptionView.setText(bean.getUpdateDescription());
        // Expanding or collapsing the description reports a different key through reportExpand,
        // which fills in {type} from displayType.
        descriptionView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded) {
                    reportExpand(DownloadUpdateHolder.this, bean, "14_{type}_3_6_0");
                } else {
                    reportExpand(DownloadUpdateHolder.this, bean, "14_{type}_3_7_0");
                }
            }
        });
        // An empty description hides the view and lowers the button parent's bottom margin to
        // 15dp; otherwise descBottomMargin is put back, so a recycled row gets its inflated
        // spacing again.
        if (TextUtils.isEmpty(bean.getUpdateDescription())) {
            descriptionView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) downloadButton.getParent()).getLayoutParams();
            lp.bottomMargin = DisplayUtil.dp2px(context, 15.0F);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) downloadButton.getParent()).getLayoutParams();
            lp.bottomMargin = descBottomMargin;
        }
        actionView.setTag(packageName);
        actionView.setOnClickListener(this);
        nameView.setText(packageInfo.applicationInfo.loadLabel(context.getPackageManager()));
        Glide.with(context).asBitmap()
                .load(new AppIconModels.AppIconModel(packageName))
                .apply(RequestOptions.placeholderOf(R.drawable.default_app_icon))
                .into(iconView);

        String version = "V" + packageInfo.versionName + " → V" + bean.getVersionName();
        versionView.setText(version);

        // A tap anywhere else on the row opens the detail screen through onClick.
        itemView.setOnClickListener(this);

        // Progress views follow the current task state before the button listener is attached.
        refreshDownloadState(bean);

        // The holder hears of button state changes so it can notice when no task exists for the
        // bound bean.
        downloadButton.addStateListener(this);

    }

    /**
     * Parses the decimal byte count back into a long and formats it with Android's Formatter;
     * callers pass String.valueOf of a long, so parsing succeeds for them.
     */
    public String formatSize(@SuppressWarnings("unused") AppUpdateBean bean, @SuppressWarnings("unused") String strSize) {
        long byteValue = Long.parseLong(strSize);
        return Formatter.formatFileSize(context, byteValue);
    }

    /**
     * Puts the row back to its info layout: the action icon and the info layout are visible, and
     * the progress layout and both bars are gone.
     */
    public final void resetProgressViews() {
        actionView.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);

        progressLayout.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        installProgress.setVisibility(View.GONE);
    }

    /**
     * Binds an app that was downloaded silently in advance; its data comes from the download task.
     */
    public final void bindPreDownload(AppUpdateBean bean, int position) {
        if (bean == null) {
            return;
        }
        this.updateBean = bean;
        // The task is looked up by publish id in DownloadManager2, not by package; without a task
        // the row keeps its old views.
        final DownloadTaskInfo task = DownloadManager2.getInstance().findTask(bean.getPublishId());
        if (task == null) {
            return;
        }

        String size;
        if (bean.isIncrementUpdate() && !AppChannelUtils.isGpUser(context)) {
            incrementSizeView.setVisibility(View.VISIBLE);
            incrementIconView.setVisibility(View.VISIBLE);
            incrementSizeView.setText(Formatter.formatFileSize(context, bean.getGzipOrFullSize()));
            size = formatSize(bean, String.valueOf(bean.getIncrementSize()));
        } else {
            incrementSizeView.setVisibility(View.GONE);
            incrementIconView.setVisibility(View.GONE);
            size = formatSize(bean, String.valueOf(bean.getGzipOrFullSize()));
        }
        // Counts as finished only when both the real state and the fake state report completion.
        if (task.isCompleted() && task.isCompleted(task.getForceRecAppFakeState())) {
            incrementSizeView.setText(Formatter.formatFileSize(context, bean.getGzipOrFullSize()));
            incrementSizeView.setVisibility(View.VISIBLE);
            incrementIconView.setVisibility(View.VISIBLE);
            if (task.isAutoDownload()) {
                autoDownloadView.setVisibility(View.VISIBLE);
            }
            size = "0MB";
        }

        downloadButton.setApp(AppUpdateBean.getAppDetailsByUpdateBean(context, bean));
        downloadButton.setTag(task.getPackageName());
        // Marks the button as shown at the upgrade position; bind clears this back to an empty
        // string.
        downloadButton.setForceRecAppShowPosition(ForceRecommendAppBean.POSITION_UPGRADE);
        // addStateListener keeps the holder's one listener once; it reports for the currently bound
        // task, and records the apk or xapk type only while the fake state is not completed.
        preDownloadTask = task;
        downloadButton.addStateListener(preDownloadListener);
        sizeView.setText(size);
        // Pre-downloaded rows never show a description, so the button's parent gets the 15dp
        // margin.
        descriptionView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) downloadButton.getParent()).getLayoutParams();
        lp.bottomMargin = DisplayUtil.dp2px(context, 15.0F);
        actionView.setTag(task.getPackageName());
        actionView.setOnClickListener(this);
        // The name and icon come from the task, not from PackageManager.
        nameView.setText(task.getShowName());
        // With no icon URL, a finished download takes its icon from the APK at the local path; in
        // every other case the URL is loaded, with the default icon as placeholder.
        if (TextUtils.isEmpty(task.getIconUrl()) && task.isCompleted()) {
            Glide.with(context).asBitmap()
                    .load(new IconModels.ApkIconModel(task.getLocalPath()))
                    .apply(RequestOptions.placeholderOf(R.drawable.default_app_icon))
                    .into(iconView);
        } else {
            Glide.with(context).asBitmap()
                    .load(task.getIconUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.default_app_icon))
                    .into(iconView);
        }

        // Only the new version is shown, because this path reads no installed PackageInfo.
        String version = "V" + task.getVersionName();
        versionView.setText(version);

        itemView.setOnClickListener(this);
        // Progress follows the fake state, not the task's real state.
        updateDownloadState(task, task.getForceRecAppFakeState());
        StatisticsManager.getInstance().trackAction("10010", "103_4_0_0_0");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action icon opens the update popup anchored to itself; any other registered view,
        // which here is the row itself, opens the detail screen with a shared icon transition.
        if (id == R.id.app_update_item_action) {
            UpdatePopupWindow.show(itemView.getContext(), updateBean, displayType, actionView);
        } else {
            String source = null;
            // The source key is filled in from displayType: 3 gives 14_4_3_4_0, 2 gives
            // 14_5_3_4_0, and other types leave it null.
            if (displayType == 3) {
                source = "14_{type}_3_4_0".replace("{type}", "4");
            }

            if (displayType == 2) {
                source = "14_{type}_3_4_0".replace("{type}", "5");
            }
            AppDetails app = AppUpdateBean.getAppDetailsByUpdateBean(context, updateBean);
            ViewGroup parent = (ViewGroup) itemView;
            AppDetailActivity.startDetailWithTransition(context, app, parent, iconView, source);
        }
    }

    /**
     * Static entry point used by the anonymous expand listener in bind.
     */
    public static void reportExpand(DownloadUpdateHolder holder, AppUpdateBean bean, String value) {
        holder.reportEvent(bean, value);
    }

    /**
     * Does nothing for a null bean or for a displayType other than 2 or 3; e.g. displayType 2 with
     * 14_{type}_3_6_0 sends 14_5_3_6_0.
     */
    public final void reportEvent(final AppUpdateBean bean, String value) {
        if (bean == null) {
            return;
        }
        if (displayType == 3) {
            String key = value.replace("{type}", "4");
            StatisticsManager.getInstance().trackEvent("10001", key, null, null);

        }
        if (displayType == 2) {
            String key = value.replace("{type}", "5");
            StatisticsManager.getInstance().trackEvent("10001", key, null, null);

        }
    }

    /**
     * 刷新下载状体
     */
    public final void refreshDownloadState(AppUpdateBean bean) {
        // Uses the task's real state; without a task the row goes back to its info layout and the
        // button refreshes its own state.
        DownloadTaskInfo task = AppUpdateDownloader.findDownloadTask(bean);
        if (task != null) {
            updateDownloadState(task, task.getState());
        } else {
            resetProgressViews();
            downloadButton.refreshButtonState();
        }
    }

    public void updateDownloadState(DownloadTaskInfo task, int state) {
        // Tasks that count as forced recommendations on the upgrade page are handled with their
        // fake state, and the state argument is ignored.
        if (ForceRecommendAppBean.isUpgradePageForceRecAppDownloadTask(task)) {
            updatePreDownloadState(task, task.getForceRecAppFakeState());
            return;
        }
        long totalSize = task.getFileSize();
        long downloadSize = task.getDownloadSize();
        String packageName = updateBean.getPackageName();
        // Only a task with the bound bean's package changes this row; any other task is dropped,
        // which keeps a recycled holder from showing another app's progress.
        if (!TextUtils.isEmpty(packageName) && packageName.equals(task.getPackageName())) {
            // A finished task shows the Install text at the install text size and reveals the
            // auto-download flag for automatic downloads.
            if (task.isCompleted(state)) {
                resetProgressViews();
                downloadButton.setButtonText(context.getResources().getString(R.string.install),
                        context.getResources().getDimension(R.dimen.update_install_button_text_size));
                if (task.isAutoDownload()) {
                    autoDownloadView.setVisibility(View.VISIBLE);
                }
            } else {
                // Both bars get the same max and progress so whichever one is shown is current;
                // the long sizes are cast to int.
                downloadProgress.setMax((int) totalSize);
                downloadProgress.setProgress((int) downloadSize);
                installProgress.setMax((int) totalSize);
                installProgress.setProgress((int) downloadSize);

                // State 7 keeps the info layout; state 3 shows the second bar with the pause text;
                // every other state shows the download bar with the speed.
                if (state == 7) {
                    resetProgressViews();
                } else if (state != 3) {
                    progressLayout.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.GONE);
                    installProgress.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    updateStatusText(task, false);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    installProgress.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.GONE);
                    updateStatusText(task, true);
                }
                // Silent downloads go back to the info layout after all, so no progress shows for
                // them.
                if (task.isSilenceDownload()) {
                    resetProgressViews();
                }
            }
        }
    }

    public final void updatePreDownloadState(DownloadTaskInfo taskInfo, int state) {
        long totalSize = taskInfo.getFileSize();
        long downloadSize = taskInfo.getDownloadSize();
        // Unlike updateDownloadState, it accepts a null updateBean and then ignores the update.
        String packageName = updateBean != null ? updateBean.getPackageName() : null;
        if (!TextUtils.isEmpty(packageName) && packageName.equals(taskInfo.getPackageName())) {

            if (taskInfo.isCompleted(state)) {
                resetProgressViews();
                downloadButton.setButtonText(context.getResources().getString(R.string.install),
                        context.getResources().getDimension(R.dimen.update_install_button_text_size));
                if (taskInfo.isAutoDownload()) {
                    autoDownloadView.setVisibility(View.VISIBLE);
                }
            } else {
                downloadProgress.setMax((int) totalSize);
                downloadProgress.setProgress((int) downloadSize);
                installProgress.setMax((int) totalSize);
                installProgress.setProgress((int) downloadSize);

                // State 0 also asks the button to refresh its own state; state 7, state 3 and the
                // rest are handled as in updateDownloadState.
                if (state == 0) {
                    resetProgressViews();
                    downloadButton.refreshButtonState();
                } else if (state == 7) {
                    resetProgressViews();
                } else if (state != 3) {
                    progressLayout.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.GONE);
                    installProgress.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    updateStatusText(taskInfo, false);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    installProgress.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.GONE);
                    updateStatusText(taskInfo, true);
                }
            }
        }
    }

    /**
     * The first line shows either the pause string or the speed, and the second shows the
     * downloaded and total sizes as HTML. The speed is multiplied by 1024 before formatting, e.g.
     * 2.5 becomes 2560 bytes.
     */
    public final void updateStatusText(DownloadTaskInfo task, boolean isPaused) {
        String speedText;
        if (isPaused) {
            speedText = context.getResources().getString(R.string.string_pause);
        } else {
            speedText = String.format(context.getResources().getString(R.string.tools_app_update_download_net_speed),
                    Formatter.formatFileSize(context, (long) (task.getDownloadSpeed() * 1024.0)));
        }
        statusView.setText(speedText);
        String statusText = String.format(context.getResources().getString(R.string.tools_app_update_download_status),
                Formatter.formatFileSize(context, task.getDownloadSize()),
                Formatter.formatFileSize(context, task.getFileSize()));
        downloadStatusView.setText(Html.fromHtml(statusText));
    }

    @Override
    public void onButtonStateChanged(View view, int state, AppDetails app) {
        // When the bound bean has no download task, a DownloadCallback event is posted on the
        // default EventBus; the state and AppDetails arguments are not read.
        DownloadTaskInfo downloadTaskInfo = AppUpdateDownloader.findDownloadTask(updateBean);
        if (downloadTaskInfo == null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadCallback());
        }
    }
}
