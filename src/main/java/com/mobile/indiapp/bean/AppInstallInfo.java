/*
 * Describes an installed app for a list. changePackageInfoToAppInstallInfo fills it from a
 * PackageInfo, measures the APK file and checks whether the app is on external storage. getHtml
 * builds a cached version-and-size line from a string resource. getAppSortList sorts a list in
 * place with mComparatorAppList, using each item's sortType. Equality and hashing use packageName
 * alone, and a Parcel carries every field except the cached html, which the Parcel constructor
 * rebuilds.
 */
package com.mobile.indiapp.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.gamefun.apk2v.R;
import com.google.gson.annotations.SerializedName;
import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * App applicationInfo class Have sorting method list:size, install time, name,
 */
public class AppInstallInfo implements Parcelable{

	public boolean isChecked;
	
	public static final int TYPE_APP_MEMORY_USE = 1;
	public static final int TYPE_APP_NAME = 2;
	public static final int TYPE_APP_INSTALL_TIME = 3;
	
	public String packageName;
	/**
	 * Byte length of the APK file, or 0 when it cannot be read. Gson reads it from the "fileSize"
	 * key.
	 */
	@SerializedName("fileSize")
	public long appSize;
	public long installTime;
	public boolean isInstallSdCard;
	public String appName; 
	public String versionName;
	//sortType == 1 By size, sortType == 2 by name, sortType == 3 by installed time;
	public int sortType;
	/**
	 * Cached result of getHtml; a null or empty value makes getHtml rebuild it.
	 */
	public Spanned html = null;
	
	public String downUrl;
	public String gpDownUrl;
	public String icon;

    public Spanned getHtml() {
		// Built once and reused while non-empty. The version and the formatted size fill the
		// resource's placeholders before Html.fromHtml parses the markup.
		if(TextUtils.isEmpty(html)) {
			html = Html.fromHtml(String.format(NineAppsApplication.getInstance().getString(R.string.app_manager_app_version_size),
					versionName, getAppSize(this.appSize)));
		}
		return html;
	}
	
	public static AppInstallInfo changePackageInfoToAppInstallInfo(Context context, PackageInfo packageInFo, int sortyType, PackageManager packageManager){
		if(packageInFo == null || context == null){
			return null;
		}
		AppInstallInfo appInfo = new AppInstallInfo();
		// applicationInfo is dereferenced here, so the PackageInfo must carry one. loadLabel
		// returns the label shown to the user.
		appInfo.appName = packageInFo.applicationInfo.loadLabel(context.getPackageManager()).toString();
		// sourceDir is the APK path, so appSize becomes that file's length.
		appInfo.appSize = getAppSize(packageInFo.applicationInfo.sourceDir);
		appInfo.packageName = packageInFo.packageName;
		appInfo.installTime = packageInFo.firstInstallTime;
		appInfo.sortType=sortyType;
		appInfo.versionName = packageInFo.versionName;
		
		try {
			// On NameNotFoundException, isInstallSdCard keeps its default of false and the object
			// is still returned.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.packageName, 0);
			if((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				appInfo.isInstallSdCard = true;
			} else {
				appInfo.isInstallSdCard = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Fills the html cache before the object is returned.
		appInfo.getHtml();
		return appInfo;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof AppInstallInfo){
			// Only packageName is compared. It must be non-null, because it is dereferenced here
			// and in hashCode.
			return this.packageName.equals(((AppInstallInfo)o).packageName);
		}else{
			// Any object that is not an AppInstallInfo falls back to identity, which gives false.
			return super.equals(o);
		}
	}
	
	/**
	 * A missing file, or any exception while checking it (such as from a null path), gives 0.
	 */
	public static long getAppSize(String appPath){
		try {
			File file = new File(appPath);
			if (file.exists()){
				return file.length();
			}else{
				return 0;
			}
		} catch (Exception e) {
		}
		return 0;
	}
	
	public String getAppSize(long appSize){
		try {
			// Formats with units through the application context; any exception gives an empty
			// string.
			return Formatter.formatFileSize(NineAppsApplication.getInstance(), appSize);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * sort in the list
	 */
	public static Comparator<AppInstallInfo> mComparatorAppList = new Comparator<AppInstallInfo>() {
		// Size and install time sort descending, largest and newest first. Names sort ascending by
		// String.compareTo, which is case-sensitive. Empty names sort after all others and equal
		// to each other. Pairs with different sortType compare equal. Collections.sort is stable,
		// so equal pairs keep their input order.
		@Override
		public int compare(AppInstallInfo lhs, AppInstallInfo rhs) {
			if (lhs.sortType == TYPE_APP_MEMORY_USE && rhs.sortType == TYPE_APP_MEMORY_USE){
				long lhsAppSize = lhs.appSize;
				long rhsAppSize = rhs.appSize;
				if (lhsAppSize > rhsAppSize){
					return -1;
				} else if(lhsAppSize < rhsAppSize){
					return 1;
				} else {
					return 0;
				}
			} else if (lhs.sortType == TYPE_APP_NAME && rhs.sortType == TYPE_APP_NAME){
				String lhsAppName = lhs.appName;
				String rhsAppName = rhs.appName;
				boolean lhsEmpty = TextUtils.isEmpty(lhsAppName);
				boolean rhsEmpty = TextUtils.isEmpty(rhsAppName);
				if (lhsEmpty || rhsEmpty){
					return lhsEmpty == rhsEmpty ? 0 : (lhsEmpty ? 1 : -1);
				}
				return lhsAppName.compareTo(rhsAppName);
			} else if (lhs.sortType == TYPE_APP_INSTALL_TIME && rhs.sortType == TYPE_APP_INSTALL_TIME){
				long lhsInstallTime = lhs.installTime;
				long rhsInstallTime = rhs.installTime;
				if (lhsInstallTime > rhsInstallTime){
					return -1;
				} else if (lhsInstallTime < rhsInstallTime) {
					return 1;
				} else {
					return 0;
				}
			}
			return 0;
		}
	};
	
	/**
	 * Sorts the given list in place and returns the same list; a null list returns null.
	 */
	public static List<AppInstallInfo> getAppSortList(List<AppInstallInfo> appInstallList){
		if (appInstallList == null){
			return null;
		}
		Collections.sort(appInstallList, mComparatorAppList);
		return appInstallList;
	}

	public AppInstallInfo() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// html is not written. The constructor below must read the fields in this order.
		dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
		dest.writeString(this.packageName);
		dest.writeLong(this.appSize);
		dest.writeLong(this.installTime);
		dest.writeString(this.appName);
		dest.writeInt(this.sortType);
		dest.writeString(this.downUrl);
		dest.writeString(this.gpDownUrl);
		dest.writeString(this.icon);
		dest.writeString(this.versionName);
		dest.writeByte(this.isInstallSdCard ? (byte) 1 : (byte) 0);
	}
	
	public AppInstallInfo(Parcel in) {
		// Fields must be read in the same order writeToParcel writes them, or every later value
		// shifts.
		this.isChecked = in.readByte() != 0;
		this.packageName = in.readString();
		this.appSize = in.readLong();
		this.installTime = in.readLong();
		this.appName = in.readString();
		this.sortType = in.readInt();
		this.downUrl = in.readString();
		this.gpDownUrl = in.readString();
		this.icon = in.readString();
		this.versionName = in.readString();
		this.isInstallSdCard = in.readByte() != 0;
		// html is not parcelled, so it is rebuilt here from the parcelled versionName.
		getHtml();
	}
	
	public static final Creator<AppInstallInfo> CREATOR = new Creator<AppInstallInfo>() {
		@Override
		public AppInstallInfo createFromParcel(Parcel source) {
			return new AppInstallInfo(source);
		}
		
		@Override
		public AppInstallInfo[] newArray(int size) {
			return new AppInstallInfo[size];
		}
	};
	
	@Override
	public int hashCode() {
		// Matches equals, since both use packageName alone.
		return this.packageName.hashCode();
	}
}
