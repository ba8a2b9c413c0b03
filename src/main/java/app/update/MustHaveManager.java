/*
 * Decides whether to open the must-have apps dialog or run the app's own update check, and runs
 * the update dialog. load reads stored flags and the portal config, then either goes straight to
 * checkForUpdate or fetches column data with MustHaveRequest. onResponseSuccess keeps the bean,
 * preloads icons through Glide and calls showMustHave unless pending is set. showMustHave falls
 * back to checkForUpdate when there is no data or no activity. checkInstalledUpdate configures
 * UpdateSdk with a handler, which builds AppDetails and opens AppUpdateDialog through showDialog,
 * and an installer, which starts that dialog's download. Several paths that skip or end the update
 * dialog post a ShowInstallTips event.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import app.net.BaseRequest;
import app.net.request.MustHaveRequest;
import app.stat.report.ReportStubExtra;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.ui.widget.AppUpdateDialog;
import app.update.api.Installer;
import app.update.api.UpdateHandler;
import app.update.api.UpdateInfo;
import com.ixnobex.feature.update.DefaultUpdateChecker;
import com.ixnobex.feature.update.model.DownloadTask;
import com.ixnobex.feature.update.model.InstallRequest;
import com.ixnobex.feature.update.UpdateSdk;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.prinerel.model.event.ShowInstallTips;
import com.prinerel.silent.SilentDownloadManager;
import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.activity.WelcomePageActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.Config;
import com.mobile.indiapp.biz.musthave.bean.MustHaveBean;
import com.mobile.indiapp.biz.musthave.bean.MustHaveColumnBean;
import com.mobile.indiapp.biz.musthave.dialog.MustHaveDialog;
import com.mobile.indiapp.biz.share.activity.AppSharingActivity;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.List;

import download.intent.DownloadLinkHandler;

public class MustHaveManager implements BaseRequest.Callback {
    public static MustHaveManager sInstance;
    /**
     * The last bean from onResponseSuccess. It stays null until a non-null response arrives, and
     * load shows it directly instead of sending a new request.
     */
    public MustHaveBean mMustHaveBean;
    public boolean mRequested;
    /**
     * Kept so that onResponseSuccess, which runs later, can pass the same force choice to
     * showMustHave.
     */
    public boolean mForceShow;
    /**
     * Uptime when a request was sent. For non-cache responses it is subtracted from the arrival
     * time to give the latency that gets reported.
     */
    public long mRequestTime;
    /**
     * When true, onResponseSuccess still stores the data but does not show anything. Each load
     * call resets it to false.
     */
    public boolean pending = false;

    /**
     * The update dialog last created by showDialog. The installer callback uses it to start the
     * download. It keeps its old value, or null, when showDialog skips creating one.
     */
    public AppUpdateDialog mDialog;
    /**
     * Reused by load, so repeated calls do not start a second request while one is executing.
     */
    public MustHaveRequest mRequest;
    /**
     * Written by the update handler's startDownload just before showDialog reads it to fill the
     * dialog.
     */
    public AppDetails mAppDetails;

    public static MustHaveManager getInstance() {
        if (sInstance == null) {
            synchronized (MustHaveManager.class) {
                if (sInstance == null) {
                    sInstance = new MustHaveManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends a new request on every call without storing it in mRequest or setting mRequestTime.
     * The running-request check in load therefore does not see it. Its response reaches
     * onResponseSuccess with mForceShow already true.
     */
    public void forceLoad() {
        mForceShow = true;
        mRequested = true;
        MustHaveRequest.create("/app.mustHaveColumns", 0, Integer.MAX_VALUE, this).send();
    }

    public void load(boolean forceShow) {
        mForceShow = forceShow;
        pending = false;

        // When this stored flag is true, a non-forced load skips the must-have data and goes
        // straight to the update check. showMustHave sets it to true when the columns come back
        // empty.
        boolean shouldShowFirstEnter = PrefsStore.getBooleanOrFalse(NineAppsApplication.getInstance(), "key_recommend_app");
        Config config = PortalConfigManager.getInstance().getConfig();
        // With no config the show version stays 0, which disables the version comparison below.
        int mustHaveShowVersion = 0;
        if (config != null) {
            mustHaveShowVersion = config.getMustHaveShowVersion();
        }

        if (shouldShowFirstEnter) {
            int appVersionCode = PrefsStore.getIntOrMinusOne(NineAppsApplication.getInstance(), "key_app_version_code");
            // Clears the flag after an app upgrade. Example: stored 120, installed 125, so 125 >
            // 120 and the flag is cleared. A stored 0 clears it as well.
            if (appVersionCode == 0 || SystemInfo.getVersionCode(NineAppsApplication.getInstance()) > appVersionCode) {
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getInstance(), "key_recommend_app", false);
                shouldShowFirstEnter = false;
            }

            int mustHaveVersionCode = PrefsStore.getInt(NineAppsApplication.getInstance(), "key_must_have_version_code", 0);
            // Clears the flag when the config raises the show version. Example: stored 3, config
            // 5, so 3 < 5 and the code stores 5 and clears the flag. A stored 0 or a config value
            // of 0 leaves everything unchanged.
            if (mustHaveVersionCode != 0 && mustHaveVersionCode < mustHaveShowVersion && mustHaveShowVersion != 0) {
                PrefsStore.putInt(NineAppsApplication.getInstance(), "key_must_have_version_code", mustHaveShowVersion);
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getInstance(), "key_recommend_app", false);
                shouldShowFirstEnter = false;
            }
        } else {
            // While the flag is false, this records the config's current show version so that a
            // later increase can be detected once the flag is set again.
            PrefsStore.putInt(NineAppsApplication.getInstance(), "key_must_have_version_code", mustHaveShowVersion);
        }

        if (shouldShowFirstEnter && !forceShow) {
            checkForUpdate();
        } else {
            // Data already held is shown at once. Otherwise a request is sent and showMustHave
            // runs later from onResponseSuccess.
            if (mMustHaveBean == null) {
                if (mRequest == null) {
                    mRequest = MustHaveRequest.create("/app.mustHaveColumns", 0, Integer.MAX_VALUE, this);
                    mRequest.send();
                    mRequestTime = SystemClock.uptimeMillis();
                    LogUtils.logInfo("MustHaveManager", "发起装机必备数据请求");
                } else {
                    // Sends the same request object again only when it is not running, so at most
                    // one request through mRequest is in flight.
                    if (!mRequest.isExecuting()) {
                        mRequest.send();
                        mRequestTime = SystemClock.uptimeMillis();
                        LogUtils.logInfo("MustHaveManager", "发起装机必备数据请求");
                    } else {
                        LogUtils.logInfo("MustHaveManager", "装机必备数据请求正在运行");
                    }
                }
            } else {
                showMustHave(forceShow);
            }
        }
    }

    public void checkForUpdate() {
        LogUtils.logVerbose("checkForUpdate");
        checkInstalledUpdate();
    }

    public final void showMustHave(boolean forceShow) {
        if (mMustHaveBean == null) {
            // 必备应用空数据
            checkForUpdate();
        } else {
            if (mMustHaveBean.getColumns() == null || mMustHaveBean.getColumns().size() == 0) {
                // Setting the flag here makes later non-forced loads skip the must-have request
                // and go to the update check.
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getInstance(), "key_recommend_app", true);

                // 没有必备数据,拉应用更新
                checkForUpdate();
            } else {
                if (forceShow) {
                    // A forced show uses whatever activity is current. That activity must be a
                    // FragmentActivity, or the cast throws ClassCastException.
                    Activity currentActivity = SystemInfo.getCurrentActivity();
                    if (currentActivity != null) {
                        openMustHaveDialog((FragmentActivity) currentActivity, mMustHaveBean);
                    }
                } else {
                    // 不是强制展示，就有可能被拦截
                    boolean isFirstEnter = PrefsStore.getBooleanOrFalse(NineAppsApplication.getInstance(), "key_recommend_app");
                    Activity currentActivity = SystemInfo.getCurrentActivity();
                    if (currentActivity != null) {
                        // 被拦截的页面
                        if (currentActivity instanceof WelcomePageActivity
                                || currentActivity instanceof CommonWebViewActivity
                                || currentActivity instanceof AppSharingActivity
                                || currentActivity instanceof AppDetailActivity) {

                            // On these screens the method returns without showing the dialog and
                            // without running the update check.
                            return;
                        }
                        // When the activity is finishing, the flag is set or the download link
                        // handler asks for a delay, nothing opens and no update check runs either.
                        if (!currentActivity.isFinishing() && !isFirstEnter
                                && !DownloadLinkHandler.getInstance().isDelayShow()) {
                            openMustHaveDialog((FragmentActivity) currentActivity, mMustHaveBean);
                        }
                    } else {
                        // checkInstalledUpdate reads the current activity again and returns if it
                        // is still null.
                        checkForUpdate();
                    }
                }
            }

        }
    }

    public final void openMustHaveDialog(FragmentActivity activity, MustHaveBean mustHaveBean) {
        Intent intent = new Intent(activity, MustHaveDialog.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUST_HAVE_BEAN", mustHaveBean);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Called right after startActivity so the fade animations apply to this transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResponseSuccess(Object result, Object object, boolean isCache) {
        // Only MustHaveRequest responses are handled here. Any other request object is ignored.
        if (object instanceof MustHaveRequest) {
            if (!isCache) {
                long deltaTime = SystemClock.uptimeMillis() - mRequestTime;
                ReportStubExtra.noopReportLong(deltaTime);
            }
            if (result == null) {
                return;
            }
            MustHaveBean tempData = (MustHaveBean) result;
            // The bean is replaced before the cache check. An empty cached result still overwrites
            // earlier data but shows nothing. An empty network result goes on to showMustHave,
            // which sets the flag and checks for updates.
            mMustHaveBean = tempData;
            List<MustHaveColumnBean> dataList = mMustHaveBean.getColumns();

            if (isCache) {
                if (dataList == null || dataList.size() == 0) {
                    return;
                }
            }

            // 如果是非空就将图片进行缓存
            if (null != dataList && dataList.size() > 0) {
                for (MustHaveColumnBean column : dataList) {
                    List<AppDetails> showApps = column.getShowApps();
                    if (null != showApps) {
                        for (AppDetails app : showApps) {
                            // Downloads each listed app icon into Glide's cache so the dialog can
                            // show icons without waiting for them.
                            com.bumptech.glide.Glide.with(NineAppsApplication.getInstance()).download(app.getIcon());
                        }
                    }
                }
            }
            if (!pending) { //如果设置过，就不执行
                // 显示必备
                showMustHave(mForceShow);
            }
        }
    }

    @Override
    public void onResponseFailure(Exception e, Object request) {
    }


    public final void checkInstalledUpdate() {
        final Activity currentActivity = SystemInfo.getCurrentActivity();
        if (null == currentActivity) {
            return;
        }
        // DefaultUpdateChecker supplies both the force-update flag and the download URL used in
        // startDownload.
        final UpdateInfo updateInfo = new DefaultUpdateChecker();

        // When updates are disabled or an update is forced, the tips event is posted and the SDK
        // is never configured.
        if (!UpdateSdk.isUpdateEnabled(NineAppsApplication.getInstance()) || updateInfo.isForceUpdate()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ShowInstallTips());
            return;
        }
        SilentDownloadManager.instance.fetchSilentIfAllowed();

        final UpdateSdk.Builder builder = UpdateSdk.newBuilder();

        builder.setHandler(new UpdateHandler() {
            @Override
            public void startDownload(Object origin, DownloadTask downloadTask) {
                // Describes this app's own update. Version, changelog and title come from the
                // task, the URL comes from updateInfo, and the package name and title come from
                // this app.
                AppDetails appDetails = new AppDetails();
                appDetails.setVersionName(downloadTask.getVersionName());
                appDetails.setChangelog(downloadTask.getChangelog());
                appDetails.setUpdateTitle(downloadTask.getUpdateTitle());
                appDetails.setApkDownloadUrl(updateInfo.getDownloadUrl());
                appDetails.setDownloadAddress(updateInfo.getDownloadUrl());
                appDetails.setAppUpdate(true);

                appDetails.setPackageName(NineAppsApplication.getInstance().getPackageName());
                appDetails.setTitle(NineAppsApplication.getInstance().getResources().getString(R.string.app_name));
                mAppDetails = appDetails;
                showDialog();
                // showDialog may not create a dialog, so the owner is set only on whatever mDialog
                // holds now.
                if (mDialog != null && currentActivity != null) {
                    mDialog.setOwnerActivity(currentActivity);
                }

            }

            @Override
            public void handleUpdate(UpdateHandler.Precondition precondition) {
                // Handing the precondition to AppUpdateDialog through a static setter lets the
                // dialog continue the update later.
                AppUpdateDialog.setUpdateListener(precondition);
            }
        });
        builder.setInstaller(new Installer() {
            @Override
            public void install(Context context, InstallRequest installRequest) {
                // Install only forwards to the dialog's download. With no dialog, nothing happens.
                if (mDialog != null) {
                    mDialog.startUpdateDownload();
                }
            }

            @Override
            public void addListener(Installer.InstallListener installListener) {

            }
        });
        builder.build().start();
        UpdateSdk.checkUpdate(currentActivity);
        // Checked again after checkUpdate, this time with the activity as context, and the tips
        // event is posted if updates now report as disabled.
        if (!UpdateSdk.isUpdateEnabled(currentActivity)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ShowInstallTips());
        }
    }

    /**
     * 创建并显示应用升级弹框
     */
    public final void showDialog() {
        // Unlike showMustHave, AppDetailActivity is not excluded here. On an excluded screen, or
        // with no activity, the tips event is posted instead of showing the dialog.
        Activity currentActivity = SystemInfo.getCurrentActivity();
        if (null != currentActivity
                && !(currentActivity instanceof WelcomePageActivity)
                && !(currentActivity instanceof CommonWebViewActivity)
                && !(currentActivity instanceof AppSharingActivity)) {
            mDialog = createAppUpdateDialog(currentActivity, mAppDetails);
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Reported every time the dialog becomes visible, not once per creation.
                    StatisticsManager.getInstance().trackEvent("10001", "11_0_0_0_0", null, null);
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Posting the tips event only after dismissal means the install tips follow
                    // the update dialog instead of appearing alongside it.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ShowInstallTips());
                }
            });
            mDialog.show();

        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ShowInstallTips());
        }
    }

    public final AppUpdateDialog createAppUpdateDialog(Activity activity, AppDetails appDetails) {
        AppUpdateDialog dialog = new AppUpdateDialog(activity);
        dialog.setAppDetails(appDetails);
        return dialog;
    }
}
