package com.ixnobex.feature.update;

import android.content.Context;
import android.text.TextUtils;

import app.update.UpdateManager;
import app.update.api.UpdateInfo;

import com.ixnobex.feature.update.model.DownloadInfo;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.NineAppsApplication;

/**
 * The new version of this app, read from the update list the store returned for the installed
 * packages (the entry of the app's own package). Without such an entry there is no update.
 */
public class DefaultUpdateChecker implements UpdateInfo {

    public DefaultUpdateChecker() {
    }

    /**
     * The store's current entry for the app's own package. Looked up when asked: UpdateManager
     * creates this checker in its constructor, when it can't be asked for its update list yet.
     */
    private AppUpdateBean bean() {
        Context context = NineAppsApplication.getContext();
        if (context != null && UpdateManager.getInstance().getUpdateApps() != null) {
            return UpdateManager.getInstance().getUpdateApps().get(context.getPackageName());
        }
        return null;
    }

    /**
     * True when the store offers a version above the installed one.
     */
    public boolean hasUpdate(Context context) {
        if (bean() == null || context == null) {
            return false;
        }
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return getVersionCode() > installed;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public long getVersionCode() {
        if (bean() == null || TextUtils.isEmpty(bean().getVersionCode())) {
            return 0;
        }
        try {
            return Long.parseLong(bean().getVersionCode().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getDownloadUrl() {
        return bean() == null ? null : bean().getDownloadAddress();
    }

    public String getApkDownloadUrl() {
        return getDownloadUrl();
    }

    @Override
    public String getVersionName() {
        return bean() == null ? null : bean().getVersionName();
    }

    @Override
    public String getFileName() {
        return "upgrade_" + getVersionName() + ".apk";
    }

    @Override
    public String getChangelog() {
        return bean() == null ? null : bean().getUpdateDescription();
    }

    @Override
    public String getTitle() {
        return bean() == null ? null : bean().getAppName();
    }

    @Override
    public DownloadInfo getDownloadInfo() {
        return new DownloadInfo(getDownloadUrl(), getMd5(), getFileName());
    }

    @Override
    public boolean isSilent() {
        return bean() != null && bean().isSilentPreDownload();
    }

    /**
     * True when the store marks its entry for this app forced (the installed version is below the
     * lowest it still allows).
     */
    @Override
    public boolean isForceUpdate() {
        return bean() != null && bean().forceUpdate;
    }

    /**
     * The update list gives no md5 for the whole apk.
     */
    @Override
    public String getMd5() {
        return null;
    }

    @Override
    public String getSize() {
        return bean() == null ? null : String.valueOf(bean().getSize());
    }
}
