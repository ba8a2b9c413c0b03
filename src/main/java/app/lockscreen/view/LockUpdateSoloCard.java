/*
 * Shows a lock-screen card offering an update for one app described by a MessageModel, either as a
 * big picture or as an info layout with title, summary, rating and size. bindMessage stores the
 * message in boundMessage and picks the layout by whether the big picture is already cached;
 * onClick then routes taps to the close, update or detail handlers. The update and detail handlers
 * log stats. After a 300 ms main-thread delay they open a market link, install a finished
 * download, start a proxy download or open a detail URL, then close the card. resolveButtonText
 * and handleUpdate test the same download task and update entry, so an Install label appears
 * exactly when handleUpdate would install.
 */
package app.lockscreen.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.download.manager.DownloadManager2;
import app.image.cache.AppIconCache;
import link.router.LinkIntents;
import link.router.UrlRouter;
import app.message.helper.MessageHelper;
import app.message.helper.MessagePreloader;
import app.message.helper.PackageUtils;
import app.stat.report.DownloadStatReporter;
import app.stat2.NotifyStatHelper;
import app.update.GpProxyDownloader;
import app.update.UpdateManager;
import app.util2.AppInstallHelper;
import app.util2.AppUtils;
import app.util2.DisplayUtil;
import app.util2.MarketLauncher;
import app.util2.PrefsStore;
import app.util2.SystemUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.HashMap;

/**
 * 单个应用更新样式
 */
public class LockUpdateSoloCard extends LockStyleContent.BaseLockStyleView implements View.OnClickListener {
    public TextView titleView;
    public TextView summaryView;
    public TextView sizeView;
    public ImageView appIconView;
    public Button primaryButton;
    public RatingBar ratingBar;
    public Button updateButton;
    public View infoView;
    public View cardClickView;


    public ImageView bigPicView;
    /**
     * Message captured in bindMessage for the click handlers; null until bindMessage runs.
     */
    public MessageModel boundMessage;
    public View rootView;
    public View bigPicContainer;

    @Override
    public void render() {
        super.render();
        // 曝光上报
        String f = "25_0_0_(C)_0".replace("(C)", "2");
        NotifyStatHelper.logNotifyStatWithParam("10010", f, message, null);
    }

    /**
     * Template whose "(C)" is replaced by 2 wherever it is used, giving "25_0_0_2_2".
     */
    private static final String LOG_FROM = "25_0_0_(C)_2";

    /**
     * Update button path: logs the click, then 300 ms later either opens a market link from the
     * "protocol" extra or passes the app to handleUpdate with "protocol1" as the fallback target.
     * It closes the card in both cases.
     */
    public final void onOpenAppClick(final MessageModel messageModel) {
        if (messageModel == null)
            return;
        String pageName = "10001";
        String logFrom = "25_0_0_(C)_1";
        NotifyStatHelper.logNotifyStatWithParam(pageName, logFrom.replace("(C)", "2"), messageModel, null);

        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                final String marketProtocol = messageModel.getExtraValue("protocol");
                // A market link skips handleUpdate and the download reports entirely.
                if (LinkIntents.isMarketLink(marketProtocol)) {
                    MarketLauncher.openLink(context, marketProtocol);
                } else {
                    final String protocol = messageModel.getExtraValue("protocol1");
                    AppDetails appDetails = MessageHelper.toAppDetails(messageModel);
                    handleUpdate(appDetails, protocol);
                    DownloadStatReporter.reportAppDetailsDownload("10015", LOG_FROM.replace("(C)", "2"), appDetails);
                    NotifyStatHelper.logNotifyStatWithParam("10015", LOG_FROM.replace("(C)", "2"), messageModel, appDetails.getPackageName());
                }
                closeActivity();
            }
        }, 300);

    }

    /**
     * Only two labels come out: Install when a task exists in state 5 and the app is either not
     * installed or has a known update, and Update for every other case, including no task at all.
     */
    public final String resolveButtonText(MessageModel messageModel) {
        Resources res = context.getResources();
        AppDetails appDetails = MessageHelper.toAppDetails(messageModel);
        DownloadManager2 manager = DownloadManager2.getInstance();
        DownloadTaskInfo taskInfo = manager.findTask(appDetails.getPublishId());
        UpdateManager updateManager = UpdateManager.getInstance();
        AppUpdateBean updateBean = updateManager.getUpdateApps().get(appDetails.getPackageName());
        if (taskInfo != null) {
            // 如果完成下载
            if (5 == taskInfo.getState()) {
                // 未安装
                if (!PackageUtils.isPackageInstalled(context, appDetails.getPackageName())) {
                    // 显示安装
                    return res.getString(R.string.install);
                }
                if (updateBean != null) {
                    // 显示安装
                    return res.getString(R.string.install);
                }
            }
        } else {
            // This branch ends in the same Update label as the final return, so it does not change
            // the result.
            if (PackageUtils.isPackageInstalled(context, appDetails.getPackageName())) {
                if (updateBean != null) {
                    // 显示更新
                    return res.getString(R.string.update);
                }
            }
        }
        return res.getString(R.string.update);
    }

    /**
     * Taps elsewhere on the card: 300 ms later opens the "protocol" extra, or a detail URL built
     * from "targetContent" when that extra is empty, with extras from buildBundle, then closes the
     * card.
     */
    public final void onDetailClick(final MessageModel messageModel) {
        if (messageModel == null)
            return;
        String pageName = "10001";
        String logFrom = "25_0_0_(C)_1";

        NotifyStatHelper.logNotifyStatWithParam(pageName, logFrom.replace("(C)", "2"), messageModel, null);

        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                String protocol = messageModel.getExtraValue("protocol");
                String url = messageModel.getExtraValue("targetContent");
                Bundle extras = buildBundle(messageModel);
                if (!TextUtils.isEmpty(protocol)) {
                    UrlRouter.openUrlWithExtras(context, protocol, extras);
                } else {
                    UrlRouter.openUrlWithExtras(context, LinkIntents.buildAppDetailUrl(url), extras);
                }
                closeActivity();
            }
        }, 300);
    }

    /**
     * 如果app已安装，通过包名获取到app图标，否则返回null
     */
    public final Bitmap loadCachedBitmap(String packageName) {
        // The icon cache is checked only for installed packages, and a recycled bitmap is treated
        // as missing.
        Bitmap bitmap = null;
        if (PackageUtils.isPackageInstalled(context, packageName)) {
            bitmap = AppIconCache.getAppIcon(context, packageName);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        return null;
    }

    /**
     * Extras handed to UrlRouter for the detail screen; the "keymap" entry is added only when the
     * message has a non-empty title.
     */
    public final Bundle buildBundle(MessageModel messageModel) {
        Bundle args = new Bundle();
        args.putString("logF", LOG_FROM.replace("(C)", "2"));
        args.putBoolean("use_cache", true);
        args.putBoolean("return_home", true);
        args.putString("key_from_where", "lockscreen");
        String title = messageModel.getExtraValue("title");
        if (!TextUtils.isEmpty(title)) {
            HashMap<String, String> keyMap = new HashMap<>();
            keyMap.put("notifyTitle", title);
            args.putSerializable("keymap", keyMap);
        }
        return args;
    }

    /**
     * Chooses the action from the download task and the update entry. With a task in state 5 it
     * installs when the app is missing or has an update, otherwise opens the app; a task in any
     * other state only leads to the fallback target. With no task, an installed app with an update
     * gets a proxy download, an installed app without one is opened, and a missing app gets a full
     * download using the details as given.
     */
    public final void handleUpdate(AppDetails appDetails, String failureProtocol) {
        final String pageName = "10015";
        UpdateManager updateUtil = UpdateManager.getInstance();
        AppUpdateBean updateBean = updateUtil.getUpdateApps().get(appDetails.getPackageName());
        DownloadTaskInfo taskInfo = DownloadManager2.getInstance().findTask(appDetails.getPublishId());
        if (taskInfo != null) {
            // 如果完成下载
            if (5 == taskInfo.getState()) {
                // 未安装
                if (!PackageUtils.isPackageInstalled(context, appDetails.getPackageName())) {
                    // 安装
                    AppInstallHelper.installDownloadedTask(NineAppsApplication.getAppContext(), taskInfo);
                } else if (updateBean != null) {
                    // 安装
                    AppInstallHelper.installDownloadedTask(NineAppsApplication.getAppContext(), taskInfo);
                } else {
                    AppUtils.openApp(context, appDetails.getPackageName());
                }
            } else {
                // A task in any other state is left as it is; the user is sent to failureProtocol
                // or the download manager.
                openTarget(failureProtocol);
            }
        } else {
            final String f = LOG_FROM.replace("(C)", "2");
            if (PackageUtils.isPackageInstalled(context, appDetails.getPackageName())) {
                if (updateBean != null) {
                    // Version and address are copied from the update entry so the download uses
                    // the update's build and not the values from the message.
                    appDetails.setVersionCode(updateBean.getVersionCode());
                    appDetails.setVersionName(updateBean.getVersionName());
                    if (updateBean.isIncrementUpdate()) {
                        appDetails.setDownloadAddress(updateBean.getIncrementAddress());
                        GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 1, "LockUpdateSoloStyle", f, pageName);
                        openTarget(failureProtocol);
                    } else {
                        appDetails.setDownloadAddress(updateBean.getDownloadAddress());
                        GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 0, "LockUpdateSoloStyle", f, pageName);
                        openTarget(failureProtocol);
                    }
                } else {
                    AppUtils.openApp(context, appDetails.getPackageName());
                }
            } else {
                GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 0, "LockUpdateSoloStyle", f, pageName);
                openTarget(failureProtocol);
            }
        }
    }

    /**
     * Falls back to DownloadManagerActivity when no URL is given, so the user lands on the
     * download list.
     */
    public final void openTarget(String failureProtocol) {
        if (!TextUtils.isEmpty(failureProtocol)) {
            UrlRouter.openUrl(context, failureProtocol);
        } else {
            DownloadManagerActivity.start(context);
        }
    }

    /**
     * Corner radius of 8 dp for the big picture, set in createView; bindBigPic reads it, so
     * createView must run first.
     */
    public int cornerRadius;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // call_stats_click_view only closes and update runs the update path; any other view with
        // this listener, such as bigPicView, bigPicContainer or primaryButton, goes to the detail
        // path.
        switch (id) {
            case R.id.call_stats_click_view:
                onCloseClick();
                break;
            case R.id.update:
                // 底部操作按钮更新
                dismissLockScreen();
                // boundMessage comes from bindMessage, and a null one makes the handlers return
                // without acting.
                onOpenAppClick(boundMessage);
                break;
            default:
                dismissLockScreen();
                onDetailClick(boundMessage);
                break;
        }

    }

    public final void onCloseClick() {
        Context context = this.context;
        // Same consecutive-close counter and PrefsStore key as the all-updates card, so closes on
        // either card add to one count.
        int screenOnCount = PrefsStore.getInt(context, "key_screen_close_count", 0);
        // 锁屏最大关闭次数
        int max = PrefsStore.getInt(NineAppsApplication.getAppContext(), "max_lock_close_times", 5);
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

    public final void dismissLockScreen() {
        //重置锁屏关闭次数
        PrefsStore.putInt(context, "key_screen_close_count", 0);
        // The cast requires the card's context to be an Activity; any other Context throws
        // ClassCastException here.
        SystemUtils.keepScreenOn((Activity) context);
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflated with a null parent, so no layout params from viewGroup are applied to the root.
        rootView = layoutInflater.inflate(R.layout.layout_message_lock_update_solo_style, null);
        //大图模式
        bigPicView = rootView.findViewById(R.id.lock_msg_bg);
        appIconView = rootView.findViewById(R.id.appicon);
        titleView = rootView.findViewById(R.id.title);
        summaryView = rootView.findViewById(R.id.summary);
        ratingBar = rootView.findViewById(R.id.ratingBar);
        sizeView = rootView.findViewById(R.id.size);
        primaryButton = rootView.findViewById(R.id.install);
        updateButton = rootView.findViewById(R.id.update);
        infoView = rootView.findViewById(R.id.info_view);
        cardClickView = rootView.findViewById(R.id.call_stats_click_view);
        bigPicContainer = rootView.findViewById(R.id.click_background);
        cornerRadius = DisplayUtil.dp2px(context, 8);
        return rootView;
    }

    @Override
    public void bindMessage(MessageModel messageModel) {
        // 保存数据
        boundMessage = messageModel;
        final String imgUrl = messageModel.getExtraValue("bigPicUrl");
        // Only a preloaded picture selects the big-picture layout; otherwise the text layout is
        // used.
        boolean isCached = MessagePreloader.isCached(imgUrl);
        if (isCached) {
            //图片有缓存则加载大图样式
            bindBigPic(messageModel);
        } else {
            bindInfo(messageModel);
        }
    }

    public final void bindBigPic(MessageModel messageModel) {
        // The two layouts are exclusive. Here only bigPicView and cardClickView get listeners, so
        // this mode has no update button and every tap except the close view goes to the detail
        // path.
        bigPicContainer.setVisibility(View.GONE);
        bigPicView.setVisibility(View.VISIBLE);
        bigPicView.setOnClickListener(this);
        cardClickView.setOnClickListener(this);
        final String imgUrl = messageModel.getExtraValue("bigPicUrl");

        // Loads the URL checked in bindMessage, showing the default promo drawable until it
        // arrives and rounding the corners by cornerRadius.
        imageLoader.asDrawable()
                .load(imgUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.promote_default_pic)
                        .transform(new RoundedCorners(cornerRadius)))

                .into(bigPicView);
    }

    /**
     * Text layout: all four clickable views get listeners, and the update label is worked out from
     * the current download and install state.
     */
    public final void bindInfo(MessageModel messageModel) {
        bigPicContainer.setVisibility(View.VISIBLE);
        bigPicView.setVisibility(View.GONE);
        bigPicContainer.setOnClickListener(this);
        cardClickView.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        String title = messageModel.getExtraValue("title");
        String summary = messageModel.getExtraValue("summary");
        String fileSize = messageModel.getExtraValue("fileSize");
        String rate = messageModel.getExtraValue("rate");
        // targetContent is used as the package name for the icon lookup.
        String packageName = messageModel.getExtraValue("targetContent");
        updateButton.setText(resolveButtonText(messageModel));

        summaryView.setText(summary);
        titleView.setText(title);
        // The rating and size row appears only when both values are present; the bar is disabled
        // so it only displays the parsed score.
        if (!TextUtils.isEmpty(fileSize) && !TextUtils.isEmpty(rate)) {
            infoView.setVisibility(View.VISIBLE);
            ratingBar.setRating(MessageHelper.parseScale(rate));
            ratingBar.setEnabled(false);
            sizeView.setText(fileSize);
        } else {
            infoView.setVisibility(View.GONE);
        }
        //找到已加载的icon图
        Bitmap bitmap = loadCachedBitmap(packageName);
        if (bitmap != null && !bitmap.isRecycled()) {
            appIconView.setImageBitmap(bitmap);
        }

    }
}
