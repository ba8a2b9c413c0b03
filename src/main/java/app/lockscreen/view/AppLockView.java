/*
 * Lock-screen card that promotes one app. bindMessage shows either a cached full-width picture or
 * an app card whose action button shows the install, update or open string, chosen from download,
 * install and update state. Every tap except close logs a stat and resets the close counter. An
 * installed target package is then opened by deep link when one is given. Otherwise, the action
 * button starts a market link, download or install after 200 ms, and other taps open the protocol
 * or app-detail page after 300 ms; these delayed paths end by closing the activity. The close view
 * counts dismissals instead.
 */
package app.lockscreen.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.download.manager.DownloadManager2;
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

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.message.bean.MessageModel;

import java.util.HashMap;

public class AppLockView extends LockStyleContent.BaseLockStyleView implements View.OnClickListener {

    public View rootView;
    public ImageView bannerImage;
    public ImageView iconImage;
    public TextView titleText;
    public TextView summaryText;
    public TextView sizeText;
    public RatingBar ratingBar;
    public View ratingContainer;
    public View closeView;
    public Button primaryButton;
    public Button actionButton;
    public View contentView;

    /**
     * Corner radius in pixels for the rounded icon and banner, set in createView from 8 dp.
     */
    public int iconSize;

    /**
     * Set by bindMessage. Because render passes the inherited message field, this is the same
     * object as message; the click handlers read this one.
     */
    public MessageModel boundMessage;

    @Override
    public void render() {
        super.render();
        // The replace turns "21_0_0_(C)_0" into "21_0_0_2_0", which is logged with code 10010
        // after the card is placed in the container.
        NotifyStatHelper.logNotifyStatWithParam("10010", "21_0_0_(C)_0".replace("(C)", "2"), this.message, null);
    }

    public final void openAppDetails(final MessageModel message) {

        // A null message does nothing, and the activity stays open.
        if (message == null) {
            return;
        }

        // Runs 200 ms later on the main handler. closeActivity at the end runs after either
        // branch.
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                String protocol = message.getExtraValue("protocol");

                // A market link goes straight to MarketLauncher and skips the download logic and
                // both stat calls.
                if (LinkIntents.isMarketLink(protocol)) {
                    MarketLauncher.openLink(context, protocol);

                } else {
                    // protocol1 is handed on and is opened by openProtocol whenever
                    // startDownloadOrInstall neither installs nor launches the app directly.
                    String protocol1 = message.getExtraValue("protocol1");
                    AppDetails app = MessageHelper.toAppDetails(message);
                    startDownloadOrInstall(app, protocol1);

                    // Both calls pass "21_0_0_2_2", the same value buildBundle stores as logF.
                    NotifyStatHelper.logNotifyStatWithParam("10003", "21_0_0_(C)_2".replace("(C)", "2"), message, app.getPackageName());
                    DownloadStatReporter.reportAppDetailsDownload("10003", "21_0_0_(C)_2".replace("(C)", "2"), app);
                }
                closeActivity();
            }
        }, 200L);
    }

    /**
     * Worked cases: a task in any state other than 5 gives the install string. Otherwise, an
     * uninstalled package gives install, an installed one with an UpdateManager entry gives
     * update, and an installed one without an entry gives open.
     */
    public final String getButtonText(MessageModel message) {

        AppDetails appDetails = MessageHelper.toAppDetails(message);
        DownloadTaskInfo downloadTaskInfo = DownloadManager2.getInstance().findTask(appDetails.getPublishId());
        AppUpdateBean appUpdateBean = UpdateManager.getInstance().getUpdateApps().get(appDetails.getPackageName());
        Resources resources = this.context.getResources();
        boolean found = false;
        if (downloadTaskInfo != null) {
            if (5 == downloadTaskInfo.getState()) {
                found = true;
            } else {
                return resources.getString(R.string.install);
            }
        }

        // Reached when there is no task. A state-5 task skips this block but meets the same
        // installed and update checks below, so both paths pick the label by one rule.
        if (!found) {
            boolean installed = PackageUtils.isPackageInstalled(context, appDetails.getPackageName());
            if (installed == false) {
                return resources.getString(R.string.install);
            }

            if (appUpdateBean != null) {
                return resources.getString(R.string.update);
            } else {
                return resources.getString(R.string.button_open);
            }
        }

        boolean installed = PackageUtils.isPackageInstalled(context, appDetails.getPackageName());
        if (installed) {
            if (appUpdateBean != null) {
                return resources.getString(R.string.update);
            } else {
                return resources.getString(R.string.button_open);
            }
        } else {
            return resources.getString(R.string.install);
        }

    }

    /**
     * Called on every tap except close. Resetting key_screen_close_count to 0 restarts
     * recordClose's count. context must be an Activity, or the cast throws ClassCastException.
     */
    public final void unlockScreen() {
        PrefsStore.putInt(context, "key_screen_close_count", 0);
        SystemUtils.keepScreenOn((Activity) context);
    }

    public final void bindAppView(MessageModel message) {

        contentView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the banner's space in the layout; SimpleLockView uses GONE here.
        bannerImage.setVisibility(View.INVISIBLE);

        contentView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        primaryButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        String title = message.getExtraValue("title");
        String summary = message.getExtraValue("summary");
        String fileSize = message.getExtraValue("fileSize");
        String grade = message.getExtraValue("rate");
        String icon = message.getExtraValue("pictureUrl");

        // The label is computed once, at bind time, from download, update and install state.
        actionButton.setText(getButtonText(message));
        summaryText.setText(summary);
        titleText.setText(title);

        // Rating and size appear only when both are non-empty. The bar is disabled, so it only
        // displays the value from MessageHelper.parseScale.
        if (!TextUtils.isEmpty(fileSize) && !TextUtils.isEmpty(grade)) {
            ratingContainer.setVisibility(View.VISIBLE);
            ratingBar.setRating(MessageHelper.parseScale(grade));
            ratingBar.setEnabled(false);

            sizeText.setText(fileSize);
        } else {
            ratingContainer.setVisibility(View.GONE);
        }

        // An empty pictureUrl leaves the icon untouched; otherwise Glide loads it with a circle
        // placeholder and rounded corners.
        if (!TextUtils.isEmpty(icon)) {

            imageLoader
                    .asDrawable()
                    .load(icon)
                    .apply(RequestOptions.placeholderOf(R.drawable.circle_placeholder)
                            .transform(new RoundedCorners(iconSize)).centerCrop())
                    .into(iconImage);
        }
    }

    public final void bindBigPicView(MessageModel message) {

        contentView.setVisibility(View.INVISIBLE);
        bannerImage.setVisibility(View.VISIBLE);

        // In banner mode only the banner and close view get this listener, so a banner tap takes
        // the default branch of onClick.
        bannerImage.setOnClickListener(this);
        closeView.setOnClickListener(this);

        String bigPicUrl = message.getExtraValue("bigPicUrl");

        // bigPicUrl is not checked for emptiness because bindMessage calls this only when
        // MessagePreloader reports it cached.
        imageLoader
                .asDrawable()
                .load(bigPicUrl)
                .apply(RequestOptions
                        .placeholderOf(R.drawable.cardview_bg)
                        .transform(new RoundedCorners(iconSize)))
                .into(bannerImage);
    }

    /**
     * Static bridge that the Runnable in openLink uses to reach buildBundle.
     */
    public static Bundle createBundle(AppLockView view, MessageModel message) {
        return view.buildBundle(message);
    }

    @Override
    public void onClick(View v) {
        // Any view other than close_view and btn_action falls to default: the content view, the
        // primary button or the banner.
        switch (v.getId()) {
            case R.id.close_view:
                recordClose();
                break;

            case R.id.btn_action:
                // Logs "21_0_0_2_1" with code 10001 before unlocking. targetContent is checked
                // here as a package name.
                NotifyStatHelper.logNotifyStatWithParam("10001", "21_0_0_(C)_1".replace("(C)", "2"), message, null);
                unlockScreen();

                String targetContent = boundMessage.getExtraValue("targetContent");
                boolean installed = PackageUtils.isPackageInstalled(context, targetContent);
                // An installed package hands over to the deep-link path, and the early return
                // skips the rest.
                if (installed) {
                    openDeepLinkOrFallback();
                    return;
                }

                DownloadStatReporter.noopThreeStrings("LockClick", "callNonDeepLink", "1");
                // Not installed: openAppDetails handles the market link, download or install after
                // 200 ms.
                openAppDetails(boundMessage);
                break;

            default:
                NotifyStatHelper.logNotifyStatWithParam("10001", "21_0_0_(C)_1".replace("(C)", "2"), message, null);
                unlockScreen();

                targetContent = boundMessage.getExtraValue("targetContent");
                installed = PackageUtils.isPackageInstalled(context, targetContent);
                if (installed) {
                    openDeepLinkOrFallback();
                    return;
                }
                DownloadStatReporter.noopThreeStrings("LockClick", "callNonDeepLink", "1");
                // Unlike the action button, a default tap on an uninstalled target opens the
                // protocol or app-detail page rather than starting a download.
                openLink(boundMessage);
                break;
        }
    }

    public final void recordClose() {
        // Example: a stored count of 4 with the default limit of 5 writes 5 and logs both
        // 71_0_0_2_0 and 71_1_0_2_0; a stored 2 logs only the first. The limit is read through the
        // application context, the counter through this view's context.
        int closeCount = PrefsStore.getInt(this.context, "key_screen_close_count", 0);
        int maxCloseTimes = PrefsStore.getInt(NineAppsApplication.getAppContext(), "max_lock_close_times", 5);
        PrefsStore.putInt(this.context, "key_screen_close_count", ++closeCount);
        NotifyStatHelper.logNotifyStatWithParam("10010", "71_0_0_2_0", this.message, null);
        if (closeCount >= maxCloseTimes) {
            NotifyStatHelper.logNotifyStatWithParam("10010", "71_1_0_2_0", this.message, null);
        }
        closeActivity();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // Fetching views ...
        this.rootView = inflater.inflate(R.layout.lock_stylemix_view, null);
        this.bannerImage = this.rootView.findViewById(R.id.banner_img);
        this.iconImage = this.rootView.findViewById(R.id.app_icon);
        this.titleText = this.rootView.findViewById(R.id.app_title);
        this.summaryText = this.rootView.findViewById(R.id.app_summary);
        this.ratingBar = this.rootView.findViewById(R.id.rate);
        this.sizeText = this.rootView.findViewById(R.id.app_size);
        this.primaryButton = this.rootView.findViewById(R.id.btn_primary);
        this.actionButton = this.rootView.findViewById(R.id.btn_action);
        this.ratingContainer = this.rootView.findViewById(R.id.rating_container);
        this.closeView = this.rootView.findViewById(R.id.close_view);
        this.contentView = this.rootView.findViewById(R.id.content_view);
        // Needs the context stored by init, so render must follow init. The layout is inflated
        // with no parent, and render attaches it to the container afterwards.
        this.iconSize = DisplayUtil.dp2px(context, 8.0F);

        return this.rootView;
    }

    public final Bundle buildBundle(MessageModel message) {
        Bundle bundle = new Bundle();
        // logF becomes "21_0_0_2_2". The keymap holding notifyTitle is added only when the title
        // is non-empty.
        bundle.putString("logF",
                "21_0_0_(C)_2".replace("(C)", "2"));
        bundle.putBoolean("use_cache", true);
        bundle.putBoolean("return_home", true);
        bundle.putString("key_from_where", "lockscreen");
        String messageTitle = message.getExtraValue("title");
        if (!TextUtils.isEmpty(messageTitle)) {
            // Create the extras map
            HashMap keyMap = new HashMap();
            // Message title
            keyMap.put("notifyTitle", messageTitle);
            // Add the map to the bundle
            bundle.putSerializable("keymap", keyMap);
        }
        return bundle;
    }

    public final void openDeepLinkOrFallback() {

        // Link data comes from boundMessage, but the bundle is built from the inherited message;
        // render makes them the same object.
        final String targetContent = boundMessage.getExtraValue("targetContent");
        final String deeplink = boundMessage.getExtraValue("deeplink");
        Bundle bundleNonDeep = buildBundle(message);

        // All three must hold. An empty deeplink or targetContent falls back to openLink even when
        // onClick already found the package installed.
        if (!TextUtils.isEmpty(targetContent) &&
                !TextUtils.isEmpty(deeplink) &&
                AppInstallHelper.isPackageInstalled(context, targetContent)) {

            // The deep link opens at once and the activity closes immediately, without the delay
            // openLink uses.
            LinkIntents.openLinkWithPackage(context, deeplink, targetContent, bundleNonDeep);
            DownloadStatReporter.noopThreeStrings("LockClick", "callDeepLink", "1");
            closeActivity();

        } else {
            DownloadStatReporter.noopThreeStrings("LockClick", "callNonDeepLink", "1");
            openLink(boundMessage);
        }
    }

    public final void openLink(final MessageModel message) {
        if (message == null) {
            return;
        }

        // Runs 300 ms later on the main handler. The activity closes after either branch.
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                String protocol = message.getExtraValue("protocol");
                String targetContent = message.getExtraValue("targetContent");

                final Bundle bundle = createBundle(AppLockView.this, message);

                // A non-empty protocol wins. Otherwise targetContent is turned into an app-detail
                // URL by LinkIntents.buildAppDetailUrl.
                if (!TextUtils.isEmpty(protocol)) {
                    UrlRouter.openUrlWithExtras(context, protocol, bundle);
                } else {
                    String targetUrl = LinkIntents.buildAppDetailUrl(targetContent);

                    UrlRouter.openUrlWithExtras(context, targetUrl, bundle);
                }
                closeActivity();
            }
        }, 300L);
    }

    @Override
    public void bindMessage(MessageModel message) {

        this.boundMessage = message;

        // Banner mode requires the big picture to be cached already. Otherwise the app card is
        // filled and its button label computed.
        if (MessagePreloader.isCached(message.getExtraValue("bigPicUrl"))) {
            bindBigPicView(message);
        } else {
            bindAppView(message);
        }
    }

    /**
     * With a state-5 task, an uninstalled package, or an installed one with an update, installs
     * the downloaded task; an installed package without an update opens the app. A task in any
     * other state just opens protocol. With no task, an installed package without an update opens;
     * otherwise a proxy download starts and protocol is opened.
     */
    public final void startDownloadOrInstall(AppDetails appDetails, String protocol) {
        AppUpdateBean appUpdateBean = UpdateManager.getInstance().getUpdateApps().get(appDetails.getPackageName());
        DownloadTaskInfo downloadTaskInfo = DownloadManager2.getInstance().findTask(appDetails.getPublishId());
        String followfrom;

        if (downloadTaskInfo != null) {
            if (5 == downloadTaskInfo.getState()) {
                boolean installed = PackageUtils.isPackageInstalled(context, appDetails.getPackageName());
                if (installed == true) {
                    if (appUpdateBean != null) {
                        AppInstallHelper.installDownloadedTask(NineAppsApplication.getAppContext(), downloadTaskInfo);
                    } else {
                        AppUtils.openApp(context, appDetails.getPackageName());
                    }
                } else {
                    AppInstallHelper.installDownloadedTask(NineAppsApplication.getAppContext(), downloadTaskInfo);
                }
            } else {
                openProtocol(protocol);
            }
        } else {
            // followfrom is assigned only in the no-task branch, where the proxy download calls
            // use it.
            followfrom = "21_0_0_(C)_2".replace("(C)", "2");
            boolean installed = PackageUtils.isPackageInstalled(context, appDetails.getPackageName());
            if (installed) {
                if (appUpdateBean != null) {
                    // appDetails is changed in place to the update's version and address before
                    // the download. The second argument is 1 with the incremental address and 0
                    // with the full one.
                    appDetails.setVersionCode(appUpdateBean.getVersionCode());
                    appDetails.setVersionName(appUpdateBean.getVersionName());
                    if (appUpdateBean.isIncrementUpdate()) {
                        appDetails.setDownloadAddress(appUpdateBean.getIncrementAddress());
                        GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 1, "LockAppStyle", followfrom, "10003");
                    } else {
                        appDetails.setDownloadAddress(appUpdateBean.getDownloadAddress());
                        GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 0, "LockAppStyle", followfrom, "10003");
                    }
                    openProtocol(protocol);
                } else {
                    AppUtils.openApp(context, appDetails.getPackageName());
                }
            } else {
                GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 0, "LockAppStyle", followfrom, "10003");
                openProtocol(protocol);
            }
        }
    }

    /**
     * A null or empty protocol opens the download manager screen instead.
     */
    public final void openProtocol(String protocol) {
        if (!TextUtils.isEmpty(protocol)) {
            UrlRouter.openUrl(this.context, protocol);
        } else {
            DownloadManagerActivity.start(this.context);
        }
    }
}
