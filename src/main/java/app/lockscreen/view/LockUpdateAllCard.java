/*
 * Builds and shows a lock-screen card that sums up all pending app updates and lets the user
 * update them or dismiss the card. render first computes a MessageStyle from UpdateManager's
 * update list and DownloadManager2's auto-download tasks and stores it in updateInfo. bindMessage
 * then fills the views from it, or closes the card when there is nothing to show. Click handlers
 * reset or bump a close counter kept in PrefsStore, log stats, and after a short main-thread delay
 * open an update or download screen and close the card. init must run first so startTime is set
 * for the duration reported by closeActivity.
 */
package app.lockscreen.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.manager.DownloadManager2;
import app.message.helper.MessageDispatcher;
import app.stat.report.DownloadStatReporter;
import app.stat2.NotifyStatHelper;
import app.stat2.StatisticsManager;
import app.update.GpProxyDownloader;
import app.update.UpdateManager;
import app.util2.AppInstallHelper;
import app.util2.BitmapUtils;
import app.util2.DisplayUtil;
import app.util2.PrefsStore;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppUpdateActivity;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新合集样式
 */
public class LockUpdateAllCard extends LockStyleContent.BaseLockStyleView implements View.OnClickListener {

    public TextView titleView;
    public TextView contentView;
    public ImageView iconView;
    public Button actionButton;
    /**
     * Result of buildUpdateInfo, null when there are no updates; bindMessage and
     * logTheResultOfUpdate both read it.
     */
    public MessageDispatcher.MessageStyle updateInfo;
    public View closeView;
    public View dismissView;
    /**
     * Set in createView; render posts the delayed show report on it, so createView must have run
     * before render.
     */
    public View rootView;

    @Override
    public void init(Context context, ViewGroup viewGroup, MessageModel messageModel) {
        super.init(context, viewGroup, messageModel);
        // Start of the card's lifetime; closeActivity reports the current time minus this value as
        // the time the card was shown.
        startTime = System.currentTimeMillis();
        // 添加开始曝光上报。
        DownloadStatReporter.noopStringInt("start", messageModel.getId());
    }

    @Override
    public void render() {
        // Built before super.render() so the field is ready whenever bindMessage reads it;
        // bindMessage closes the card if it is null.
        updateInfo = buildUpdateInfo(context);
        super.render();
        // The replace turns the template into "20_0_0_2_0"; the last argument of the stat call
        // says whether update data existed.
        String logFrom = "20_0_0_(C)_0".replace("(C)", "2");
        NotifyStatHelper.logNotifyStat("10010", logFrom, message, updateInfo != null);
        // The show report fires 1800 ms (1500 + 300) after rendering.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 添加曝光上报。
                DownloadStatReporter.noopStringInt("show", message.getId());
            }
        }, 1500 + 300);
    }

    /**
     * Update-all path: logs the click at once, then 200 ms later on the main handler logs the
     * result, opens AppUpdateActivity and closes the card.
     */
    public final void onUpdateAllClick() {
        final String pageName = "10001";
        String logf = "20_0_0_(C)_1".replace("(C)", "2");
        NotifyStatHelper.logNotifyStatWithParam(pageName, logf, message, null);
        // 添加点击上报。
        DownloadStatReporter.noopStringInt("click", message.getId());
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                //添加结果上报
                logTheResultOfUpdate();
                AppUpdateActivity.start(context);
                closeActivity();
            }
        }, 200);
    }

    /**
     * Per-app path: 200 ms later it walks the current update list. For each non-null entry it
     * either installs a finished auto-download or starts a proxy download, then picks the next
     * screen.
     */
    public final void onUpdateEachClick() {
        final String pageName = "10001";
        String from = "20_1_0_(C)_2".replace("(C)", "2");
        NotifyStatHelper.logNotifyStatWithParam(pageName, from, message, null);
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                // 所有更新均已自动下载完成时为 true
                boolean needUpdate = true;
                // The list is read again at click time, not taken from updateInfo, so it holds
                // whatever UpdateManager has now.
                List<AppUpdateBean> appUpdateBeanList = UpdateManager.getInstance().getUpdateList();
                for (AppUpdateBean updateBean : appUpdateBeanList) {
                    if (updateBean == null) {
                        continue;
                    }
                    // Same template pattern with "(C)" set to 2, giving "20_1_0_2_3", logged once
                    // per app.
                    String f = "20_1_0_(C)_3".replace("(C)", "2");
                    NotifyStatHelper.logNotifyStatWithParam("10015", f, message, updateBean.getPackageName());
                    DownloadStatReporter.reportUpdateDownload("10015", f, updateBean);

                    //判断文件是否下载完毕，并且可自动安装
                    DownloadTaskInfo taskInfo = DownloadManager2.getInstance().getAutoDownloadTasks().get(updateBean.getPublishId());
                    // Only a task that is both an auto-download and completed counts as ready; any
                    // other state, including no task, goes to the download branch and clears
                    // needUpdate.
                    if (taskInfo != null && taskInfo.isAutoDownload() && taskInfo.isCompleted()) {
                        DownloadStatReporter.reportUpdateDownload("10015", LOG_FROM_LOCK_SCREEN, updateBean);
                        NotifyStatHelper.logNotifyStatWithParam("10015", LOG_FROM_LOCK_SCREEN, message, updateBean.getPackageName());
                        AppInstallHelper.installDelayed(NineAppsApplication.getAppContext(), taskInfo);
                    } else {
                        needUpdate = false;
                        AppDetails details = AppUpdateBean.getAppDetailsByUpdateBean(context, updateBean);
                        // The second argument is 1 for an incremental update and 0 for a full one.
                        GpProxyDownloader.getInstance().startDefaultProxyDownload(details, updateBean.isIncrementUpdate() ? 1 : 0, "LockUpdateAllStyle",
                                f, "10015");
                    }

                }
                // needUpdate stays true only when no entry needed a download, which includes an
                // empty list or one holding only nulls; then the update screen opens, otherwise
                // the download manager does.
                if (needUpdate) {
                    StatisticsManager.getInstance().logStat("10001", "14_10_1_0_0".replace("{C}", "2"));
                    AppUpdateActivity.start(context);
                } else {
                    DownloadManagerActivity.start(context);
                }
                // 关闭锁屏
                closeActivity();

            }
        }, 200);
    }

    public final void onCloseClick() {
        Context context = this.context;
        // Counts closes in a row; dismissLockScreen resets it to 0 when the user takes an action
        // instead.
        int screenOnCount = PrefsStore.getInt(context, "key_screen_close_count", 0);
        // 锁屏最大关闭次数
        int max = PrefsStore.getInt(NineAppsApplication.getAppContext(), "max_lock_close_times", 5);
        // Example: a stored count of 4 with max 5 becomes 5, which meets the limit and logs the
        // second stat below.
        screenOnCount += 1;
        PrefsStore.putInt(context, "key_screen_close_count", screenOnCount);
        String pageName = "10010";
        String f = "71_0_0_2_0";
        NotifyStatHelper.logNotifyStatWithParam(pageName, f, message, null);
        if (screenOnCount >= max) {
            // 达到关闭上限
            f = "71_1_0_2_0";
            NotifyStatHelper.logNotifyStatWithParam(pageName, f, message, null);
        }
        closeActivity();
    }

    public final void logTheResultOfUpdate() {
        //有数据，才有结果
        if (updateInfo != null && updateInfo.visible) {
            StatisticsManager.getInstance().logStat("10001", "14_10_1_0_0".replace("{C}", "2"));
        }
    }

    public final void dismissLockScreen() {
        //重置锁屏关闭次数
        PrefsStore.putInt(context, "key_screen_close_count", 0);
        // The cast requires the context given to init to be an Activity; any other Context throws
        // ClassCastException here.
        SystemUtils.keepScreenOn((Activity) context);
    }

    /**
     * Log source used when a ready auto-download is installed from the per-app path.
     */
    private static final String LOG_FROM_LOCK_SCREEN = "91_7_7_2_0";

    public long startTime;

    @Override
    public void closeActivity() {
        super.closeActivity();
        // 添加关闭上报。
        DownloadStatReporter.noopStringIntLong("end", message.getId(), System.currentTimeMillis() - startTime);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // lock_msg_open is actionButton and runs the per-app path, tb_ll_panel1 is dismissView and
        // only closes, lock_close is closeView and runs the update-all path; both action paths
        // reset the close counter first.
        switch (id) {
            case R.id.lock_msg_open:
                dismissLockScreen();
                onUpdateEachClick();
                break;
            case R.id.tb_ll_panel1:
                onCloseClick();
                break;
            case R.id.lock_close:
                dismissLockScreen();
                onUpdateAllClick();
                break;

        }
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflated with a null parent, so no layout params from viewGroup are applied to the root.
        rootView = layoutInflater.inflate(R.layout.layout_message_lock_update_all_style, null);
        titleView = rootView.findViewById(R.id.lock_message_title);
        contentView = rootView.findViewById(R.id.lock_message_content);
        iconView = rootView.findViewById(R.id.lock_msg_icon);
        actionButton = rootView.findViewById(R.id.lock_msg_open);
        closeView = rootView.findViewById(R.id.lock_close);
        dismissView = rootView.findViewById(R.id.tb_ll_panel1);
        return rootView;
    }

    @Override
    public void bindMessage(MessageModel messageModel) {
        // Listeners are set before the null check, so they are attached even on the branch that
        // closes the card.
        closeView.setOnClickListener(this);
        dismissView.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        MessageDispatcher.MessageStyle info = updateInfo;
        if (info == null) {
            closeActivity();
            return;
        }
        if (!TextUtils.isEmpty(info.title)) titleView.setText(Html.fromHtml(info.title));
        // layoutType holds the downloaded byte total from buildUpdateInfo, so a positive value
        // lets the content text wrap over several lines.
        if (info.layoutType > 0) contentView.setSingleLine(false);
        if (!TextUtils.isEmpty(info.subtitle)) contentView.setText(info.subtitle);
        if (info.bitmap != null) iconView.setImageBitmap(info.bitmap);
    }

    /**
     * Walks the update list once. It collects icons for the first six apps, the bytes saved by
     * incremental updates and the size of completed auto-downloads, then chooses one of three
     * titles and one of two subtitles. Returns null when the list is null or empty.
     */
    public final MessageDispatcher.MessageStyle buildUpdateInfo(Context context) {
        List<AppUpdateBean> updateList = UpdateManager.getInstance().getUpdateList();
        if (updateList != null && !updateList.isEmpty()) {
            int size = updateList.size();
            int checkSize = 0;// 检查更新的数量
            int updateSize = 0; // 已加载更新的app数量
            int downloadSize = 0;// 已加载更新的app大小
            long incrementDiffSize = 0; // 增量更新体积的缩减值
            int iconSize = DisplayUtil.dp2px(context, 30);
            MessageDispatcher.MessageStyle info = new MessageDispatcher.MessageStyle();
            List<Bitmap> icons = new ArrayList<>();
            for (AppUpdateBean appUpdateBean : updateList) {
                try {
                    // 只取前6个应用的图标
                    if (checkSize <= 5) {
                        PackageManager pm = context.getPackageManager();
                        // getApplicationIcon throws for a package that is not installed; the catch
                        // then stops the loop, so later entries add nothing to the sums.
                        Drawable icon = pm.getApplicationIcon(appUpdateBean.getPackageName());
                        //缩放图片
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(icon);
                        bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);
                        icons.add(bitmap);
                    }
                    checkSize++;

                    // 计算体积大小
                    if (appUpdateBean.isIncrementUpdate()) {
                        // Adds the bytes saved by the patch: a 20 MB full package with a 5 MB
                        // increment adds 15 MB.
                        incrementDiffSize += (appUpdateBean.getGzipOrFullSize() - appUpdateBean.getIncrementSize());
                    }
                    // 统计下载好的体积，
                    DownloadTaskInfo taskInfo = DownloadManager2.getInstance().getAutoDownloadTasks().get(appUpdateBean.getPublishId());
                    if (taskInfo != null && taskInfo.isAutoDownload() && taskInfo.isCompleted()) {
                        downloadSize += taskInfo.getDownloadSize();
                        updateSize++;
                    } else {
                        // Any entry that is not a completed auto-download marks the info as not
                        // visible, which logTheResultOfUpdate checks.
                        info.visible = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }


            //合并图片
            if (!icons.isEmpty()) {
                int iconGap = DisplayUtil.dp2px(context, 6);
                Bitmap[] array = new Bitmap[icons.size()];
                icons.toArray(array);
                // Icons are joined with a 6 dp gap into one bitmap for iconView.
                Bitmap bitmap = BitmapUtils.mergeBitmaps(icons.size(), iconGap, array);
                info.bitmap = bitmap;
            }
            //有已下载好的应用
            if (downloadSize > 0) {
                Context appContext = NineAppsApplication.getAppContext();
                String downSize = Formatter.formatFileSize(appContext, incrementDiffSize + downloadSize);
                info.title = context.getResources().getString(R.string.screen_msg_wifi_update_tips, String.valueOf(size), downSize);
                StatisticsManager.getInstance().logStat("10010", "14_10_0_0_0".replace("{C}", "2"));
            } else if (incrementDiffSize > 0) { // 显示更新体积缩减值
                Context appContext = NineAppsApplication.getAppContext();
                String downSize = Formatter.formatFileSize(appContext, incrementDiffSize);
                info.title = context.getResources().getString(R.string.apps_get_new_version_increment,
                        downSize, size);
            } else {
                // Title with only the update count, used when nothing is downloaded and no
                // increment saves space.
                info.title = context.getResources().getString(R.string.apps_get_new_version, size);
            }

            // updateSize counts completed auto-downloads; the subtitle shows that count, and
            // layoutType gets the byte total for bindMessage.
            if (updateSize > 0 && downloadSize > 0) {
                info.subtitle = context.getResources().getString(R.string.screen_msg_user_app_update_tips, String.valueOf(updateSize));
                info.layoutType = downloadSize;
            } else {
                info.subtitle = context.getResources().getString(R.string.click_to_update_tips);
            }
            return info;
        }
        return null;
    }

}
