/*
 * Describes one available update for an installed package, filled by Gson from the server and
 * passed around as a Parcelable. Static helpers turn a bean into an AppDetails for the download
 * flow, choosing the incremental or the full package address. They also sort update lists in place
 * by increment size or app name. generateMZRBean builds an incremental-update snapshot of the
 * installed APK through PPIncrementalUpdate. It caches that snapshot in app prefs under the
 * package name and checks it against versionCode. Equality and hashing use packageName only.
 */
package com.mobile.indiapp.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.storage.prefs.PackageUtils;
import app.update.PackageManagerHelper;
import app.util2.PrefsStore;

import com.google.gson.annotations.SerializedName;
import com.lib.common.tool.PPIncrementalUpdate;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUpdateBean implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, which reads in writeToParcel's order.
     */
    public static final Creator<AppUpdateBean> CREATOR = new Creator<AppUpdateBean>() {
        @Override
        public AppUpdateBean createFromParcel(Parcel in) {
            return new AppUpdateBean(in);
        }

        @Override
        public AppUpdateBean[] newArray(int size) {
            return new AppUpdateBean[size];
        }
    };

    // 生成新apk
    public static String generateIncrementUpdateApk(Context context, String packageName,
                                                    String zff, String result) {
        // Finds the installed APK's source path for packageName and passes it, with zff and
        // result, to PPIncrementalUpdate.merge, returning whatever merge returns.
        String path = PackageUtils.getSourceDir(context, packageName);
        return PPIncrementalUpdate.merge(path, zff, result);
    }

    // 生成快照
    public static PPIncrementalUpdate.ZffRffBean generateRes(String path) {
        // Produces the snapshot for the APK at path; generateMZRBean caches what this returns.
        return PPIncrementalUpdate.generate(path, "", "|");
    }

    /**
     * Copies the update's icon, package name, versions, size and download data into a new
     * AppDetails marked as an update.
     */
    public static AppDetails getAppDetailsByUpdateBean(Context context, AppUpdateBean bean) {
        AppDetails appDetails = new AppDetails();
        appDetails.setIcon(bean.getIcon());
        appDetails.setAppUpdate(true);
        appDetails.setPackageName(bean.getPackageName());
        try {
            // For a silent pre-download no title is looked up; the details get the upgrade show
            // position. Otherwise the title is the installed app's label. If that lookup throws,
            // the exception is printed and the title stays unset while the remaining fields are
            // still copied.
            if (!bean.isSilentPreDownload()) {
                PackageInfo packageInfo = PackageManagerHelper.getInstance()
                        .getPackageInfo(bean.getPackageName());
                String appname = packageInfo.applicationInfo.loadLabel(context.getPackageManager())
                        .toString();
                appDetails.setTitle(appname);
            } else {
                appDetails.setSilentPreDownloadShowPosition(ForceRecommendAppBean.POSITION_UPGRADE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        appDetails.setVersionCode(bean.getVersionCode());
        appDetails.setVersionName(bean.getVersionName());
        appDetails.setFileSize(bean.getSize());
        // An incremental update puts the increment address in both the download and increment
        // slots. A full update uses the full download address and carries the gzip info.
        if (bean.isIncrementUpdate()) {
            appDetails.setDownloadAddress(bean.getIncrementAddress());
            appDetails.setIncrementAddress(bean.getIncrementAddress());
        } else {
            appDetails.setDownloadAddress(bean.getDownloadAddress());
            appDetails.setGzInfo(bean.getGzInfo());
        }
        try {
            // getPublishId renders the long publishId as a string, so parsing it back normally
            // gives the same number; a parse failure just leaves publishId unset.
            appDetails.setPublishId(Long.parseLong(bean.getPublishId()));
        } catch (Exception e) {
        }
        return appDetails;
    }

    public static final int SORT_TYPE_INCREMENT_SIZE = 0;
    public static final int SORT_TYPE_APP_NAME = 1;

    /**
     * Sorts the given list in place and returns that same list. A null or empty list, or an
     * unknown sort type, comes back unchanged.
     */
    public static List<AppUpdateBean> getSortList(List<AppUpdateBean> data, int sort_type) {
        if (data != null && data.size() > 0) {
            if (AppUpdateBean.SORT_TYPE_INCREMENT_SIZE == sort_type) {
                Collections.sort(data, mComparatorForIncrementSize);
            } else if (AppUpdateBean.SORT_TYPE_APP_NAME == sort_type) {
                Collections.sort(data, mComparatorForAppName);
            }
        }
        return data;
    }

    /**
     * Orders beans by ascending incrementSize. If either bean is null, or the comparison throws,
     * the pair counts as equal.
     */
    public static Comparator<AppUpdateBean> mComparatorForIncrementSize = new Comparator<AppUpdateBean>() {

        @Override
        public int compare(AppUpdateBean bean1, AppUpdateBean bean2) {
            if (bean1 != null && bean2 != null) {
                try {
                    Long b1 = bean1.getIncrementSize();
                    Long b2 = bean2.getIncrementSize();

                    // For example, increment sizes 300 and 120 return 1, so the 120 bean sorts
                    // first.
                    if (b1 > b2) {
                        return 1;
                    } else if (b1 < b2) {
                        return -1;
                    }
                } catch (Exception e) {

                }
            }
            return 0;
        }
    };

    /**
     * Uses String.compareTo, so names are ordered by UTF-16 code unit and uppercase letters sort
     * before lowercase ones. A null bean makes the pair count as equal.
     */
    public static Comparator<AppUpdateBean> mComparatorForAppName = new Comparator<AppUpdateBean>() {

        @Override
        public int compare(AppUpdateBean bean1, AppUpdateBean bean2) {
            if (bean1 != null && bean2 != null) {
                return bean1.getAppName().compareTo(bean2.getAppName());
            }
            return 0;
        }
    };

    /**
     * Hashes by packageName alone, matching equals.
     */
    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (obj != null && obj instanceof AppUpdateBean) {
            AppUpdateBean bean = (AppUpdateBean) obj;
            return packageName.equals(bean.packageName);
        }
        return super.equals(obj);
    }

    /**
     * Fills mZRBean at most once per instance and leaves it untouched when already set. If the
     * package has no source path, it returns before any work.
     */
    public void generateMZRBean() {
        if (TextUtils.isEmpty(PackageUtils.getSourceDir(NineAppsApplication.getAppContext(), packageName))) {
            return;
        }

        try {
            // The prefs entry under "<packageName>_zffrff" has the form
            // "result;rff;zff;versionCode". For example, result 0, rff "r", zff "z" and
            // versionCode "12" store "0;r;z;12".
            if (mZRBean == null) {
                String cachedEntry = PrefsStore.getStringOrNull(NineAppsApplication.getAppContext(),
                        packageName + "_zffrff");
                if (TextUtils.isEmpty(cachedEntry)) {
                    mZRBean = AppUpdateBean
                            .generateRes(PackageUtils.getSourceDir(NineAppsApplication.getAppContext(), packageName));
                    String cacheEntry = mZRBean.result + ";" + mZRBean.rff + ";" + mZRBean.zff + ";"
                            + versionCode;
                    PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), packageName + "_zffrff",
                            cacheEntry);
                } else {
                    String[] res = cachedEntry.split(";");
                    int cached_version_code = Integer.parseInt(res[3]);
                    // The cached snapshot is reused only when its stored version code equals this
                    // bean's versionCode; otherwise the APK is processed again and the entry
                    // overwritten.
                    if (cached_version_code == Integer.parseInt(versionCode)) {
                        mZRBean = new PPIncrementalUpdate.ZffRffBean();
                        mZRBean.result = Integer.parseInt(res[0]);
                        mZRBean.rff = res[1];
                        mZRBean.zff = res[2];
                    } else {
                        mZRBean = AppUpdateBean
                                .generateRes(PackageUtils.getSourceDir(NineAppsApplication.getAppContext(), packageName));
                        String cacheEntry = mZRBean.result + ";" + mZRBean.rff + ";" + mZRBean.zff + ";"
                                + versionCode;
                        PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), packageName + "_zffrff",
                                cacheEntry);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mZRBean = AppUpdateBean
                    .generateRes(PackageUtils.getSourceDir(NineAppsApplication.getAppContext(), packageName));
            String cacheEntry = mZRBean.result + ";" + mZRBean.rff + ";" + mZRBean.zff + ";"
                    + versionCode;
            PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), packageName + "_zffrff",
                    cacheEntry);
        }
    }

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("download_address")
    public String downloadAddress;

    @SerializedName("increment_address")
    public String incrementAddress;

    /**
     * getGzipOrFullSize falls back to this value when there is no gzip info.
     */
    public long size;// 这是完整包的大小 不是增量包

    /**
     * The increment-size comparator sorts by this field.
     */
    @SerializedName("increment_size")
    public long incrementSize;

    /**
     * The value is kept as a string but parsed as an int when generateMZRBean compares it with the
     * cached version.
     */
    @SerializedName("version_code")
    public String versionCode;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("description")
    public String updateDescription;

    @SerializedName("increment_rff")
    public String incrementRFF;

    /**
     * Starts null; generateMZRBean fills it, and it also travels through the parcel.
     */
    public PPIncrementalUpdate.ZffRffBean mZRBean;

    @SerializedName("icon")
    public String icon;

    /**
     * getAppDetailsByUpdateBean reads this flag to choose between the increment and full download
     * addresses.
     */
    public boolean isIncrementUpdate;

    public String appName;

    public long publishId;

    public int hotFlag;// 1-hot

    public GzipInfo gzInfo;

    public boolean isSilentPreDownload;

    // Sent on the entry of this app's own package when the installed version may no longer be used.
    public boolean forceUpdate;

    public AppUpdateBean() {
    }

    /**
     * Reads fields in exactly writeToParcel's order; adding a field means adding it at the same
     * position in both.
     */
    public AppUpdateBean(Parcel in) {
        packageName = in.readString();
        downloadAddress = in.readString();
        incrementAddress = in.readString();
        size = in.readLong();
        incrementSize = in.readLong();
        versionCode = in.readString();
        versionName = in.readString();
        updateDescription = in.readString();
        incrementRFF = in.readString();
        // ZffRffBean is read as a Parcelable with its own class loader, pairing with
        // writeParcelable on the writing side.
        mZRBean = in.readParcelable(PPIncrementalUpdate.ZffRffBean.class.getClassLoader());
        isIncrementUpdate = in.readByte() != 0;
        publishId = in.readLong();
        hotFlag = in.readInt();
        appName = in.readString();
        gzInfo = in.readParcelable(GzipInfo.class.getClassLoader());
        icon = in.readString();
        isSilentPreDownload = in.readByte() != 0;
        forceUpdate = in.readByte() != 0;

    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public String getIncrementAddress() {
        return incrementAddress;
    }

    public boolean isHotApp() {
        return hotFlag == 1;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIncrementSize(long size) {
        this.incrementSize = size;
    }

    public long getIncrementSize() {
        return this.incrementSize;
    }

    public long getSize() {
        return size;
    }

    /**
     * Prefers the gzip package size when gzip info exists. For example, gzInfo reporting 8000
     * returns 8000 even if size is 12000; without gzInfo, 12000 is returned.
     */
    public long getGzipOrFullSize() {
        if (gzInfo != null) {
            return gzInfo.getFileSize();
        } else {
            return size;
        }
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getIncrementRFF() {
        return incrementRFF;
    }

    public PPIncrementalUpdate.ZffRffBean getZRBean() {
        return mZRBean;
    }

    public void setGzInfo(GzipInfo gzInfo) {
        this.gzInfo = gzInfo;
    }

    public GzipInfo getGzInfo() {
        return gzInfo;
    }

    public void setIncrementUpdate(boolean isIncrementUpdate) {
        this.isIncrementUpdate = isIncrementUpdate;
    }

    public boolean isIncrementUpdate() {
        return isIncrementUpdate;
    }

    public void setAppName(String appname) {
        this.appName = appname;
    }

    public String getAppName() {
        return appName;
    }

    public void setPublishId(long id) {
        this.publishId = id;
    }

    /**
     * Returned as a string, so 0 becomes "0".
     */
    public String getPublishId() {
        return String.valueOf(publishId);
    }

    public boolean isSilentPreDownload() {
        return isSilentPreDownload;
    }

    public void setSilentPreDownload(boolean isSilent) {
        this.isSilentPreDownload = isSilent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor depends on. Booleans are written
     * as bytes 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(downloadAddress);
        dest.writeString(incrementAddress);
        dest.writeLong(size);
        dest.writeLong(incrementSize);
        dest.writeString(versionCode);
        dest.writeString(versionName);
        dest.writeString(updateDescription);
        dest.writeString(incrementRFF);
        dest.writeParcelable(mZRBean, flags);
        dest.writeByte((byte) (isIncrementUpdate ? 1 : 0));
        dest.writeLong(publishId);
        dest.writeInt(hotFlag);
        dest.writeString(appName);
        dest.writeParcelable(gzInfo, flags);
        dest.writeString(icon);
        dest.writeByte((byte) (isSilentPreDownload ? 1 : 0));
        dest.writeByte((byte) (forceUpdate ? 1 : 0));

    }
}
