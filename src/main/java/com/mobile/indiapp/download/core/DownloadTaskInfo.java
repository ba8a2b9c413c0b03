/*
 * Holds one download task: plain fields carry the core record (URLs, paths, sizes, state, error)
 * and a Bundle carries typed extras keyed by the DATA_* constants. writeExtendMap flattens the
 * extras into one delimited string kept in extendMap, and parseExtendMap merges such a string back
 * into the bundle. The Parcel constructor and writeToParcel move the whole object across processes
 * and must keep the same field order. Most extra accessors go through synchronized private put/get
 * helpers that catch exceptions and fall back to defaults. Speed samples build up in a list for
 * average, min and max queries, and compareTo sorts tasks by prority, highest first.
 */
package com.mobile.indiapp.download.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util2.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载任务信息
 *
 */
public class DownloadTaskInfo implements Parcelable, Comparable<DownloadTaskInfo> {


	/**
	 * SPLIT_KEY separates entries and SPLIT_VALUE separates a key from its value in the extendMap
	 * string. For example, "version_code-->12<>wifi_only-->true" holds two entries. String.split
	 * treats both as regular expressions, but neither contains a metacharacter, so each matches
	 * literally.
	 */
	public static final String SPLIT_KEY = "<>";
	public static final String SPLIT_VALUE = "-->";
	public static final String DATA_PACKAGE_NAME = "package_name";
	public static final String DATA_VERSION_CODE = "version_code";
	public static final String DATA_VERSION_NAME = "version_name";
	public static final String DATA_STICKER_SHAREURL = "sticker_shareUrl";
	public static final String DATA_STICKER_UPDATETIME = "sticker_updatetime";
	public static final String DATA_STICKER_SHARE_HOME_URL = "sticker_share_home_Url";
	public static final String DATA_APP_TYPE = "app_type";
	public static final String DATA_FILE_MD5 = "file_md5";
	public static final String DATA_MSG_ID = "msg_id";
	public static final String DATA_ACTION_TYPE = "action_type";
	public static final String DATA_PUBLIC_ID = "public_id";
	public static final String DATA_TRACKING_APP_ID = "tracking_app_id";
	public static final String DATA_DOWNLOAD_SPEED = "download_speed";
	public static final String DATA_PRE_DOWNLOAD_SIZE = "pre_download_size";
	public static final String DATA_SOURCE_TYPE = "source_type";
	public static final String DATA_MINSDK_VERSION = "minsdk_version";
	public static final String DATA_DOWNLOAD_VERSION = "download_version";
	public static final String DATA_WIFI_ONLY = "wifi_only";
	public static final String DATA_FREE_DOWNLOAD = "free_download";
	public static final String DATA_FREE_BUSINESS = "free_business";
	public static final String DATA_COMPLETE_TIME = "data_complete_time";
	public static final String DATA_SILENCE_DOWNLOAD = "silence_download";
	public static final String DATA_AUTO_DOWNLOAD = "auto_download";
	public static final String DATA_UNZIP_DATA_PACKAGE = "unzip_data_package";
	public static final String DATA_FINAL_DOWNLOAD_URL = "final_download_url";
	public static final String DATA_SLIENT_BEGIN_TIME = "data_slient_begin_time";
	public static final String DATA_SLIENT_END_TIME = "data_slient_end_time";
	public static final String DATA_RETRY_COUNT = "retry_count";
	public static final String DATA_SERVER_MD5 = "server_md5";
	public static final String DATA_FORCE_RECOMMEND_APP = "data_force_recommend_app";
	public static final String DATA_FORCE_RECOMMEND_APP_FAKE_STATE = "data_force_recommend_app_fake_state";
	public static final String DATA_FORCE_RECOMMEND_APP_SHOW_POSITION = "data_force_recommend_app_show_position";
	public static final String DATA_FORCE_RECOMMEND_APP_NETWORK = "data_force_recommend_app_network";
	public static final String DATA_FORCE_RECOMMEND_APP_CHANNEL = "data_force_recommend_app_channel";
	public static final String DATA_GZIP_DOWNLOAD_URL="data_gzip_download_url";
	public static final String DATA_GZIP_SIZE="data_gzip_size";
	public static final String DATA_IS_GZIP_DOWNLOAD="data_is_gzip_download";
	public static final String DATA_GZIP_MD5="data_gzip_md5";
	public static final String DATA_OBB_DOWNLOAD_DIALOG_POPUP_POS = "data_obb_download_dialog_popup_pos";
	public static final String EXT_FROM_F = "ext_from_log";
	public static final String EXT_FROM_LOGTYPE = "ext_from_logtype";
	public static final String DATA_IS_APP_UPGRADE_TASK = "data_is_app_upgrade_task";
	public static final String DATA_IS_AD = "data_is_ad";
	public static final String DATA_IS_CHANGE_DOWNLOAD_URL = "data_change_url";
	public static final String DATA_XAPK = "data_xapk";

	/**
	 * prority is the sort key for compareTo, where a larger value sorts earlier. It is parceled
	 * but never written into extendMap.
	 */
	public int prority = 0;

	/**
	 * Each key table sets how parseExtendMap converts a text value and which typed getter
	 * writeExtendMap reads for that key. A key that is in none of the tables is dropped when
	 * parsing and never written. DATA_XAPK is in the int table, which is why setIsXapk stores 1 or
	 * 0 instead of a boolean.
	 */
	public static final String[] DATA_STRING_KEYS = new String[] { DATA_PACKAGE_NAME, DATA_VERSION_NAME,
			DATA_STICKER_SHAREURL, DATA_STICKER_UPDATETIME, DATA_STICKER_SHARE_HOME_URL, DATA_APP_TYPE,
			DATA_FILE_MD5, DATA_SERVER_MD5, DATA_DOWNLOAD_VERSION, DATA_FINAL_DOWNLOAD_URL,DATA_SERVER_MD5,DATA_DOWNLOAD_VERSION,DATA_FORCE_RECOMMEND_APP_NETWORK
		    ,DATA_FORCE_RECOMMEND_APP_CHANNEL, DATA_GZIP_DOWNLOAD_URL,DATA_GZIP_MD5,EXT_FROM_F,EXT_FROM_LOGTYPE,DATA_FORCE_RECOMMEND_APP_SHOW_POSITION  };
	public static final String[] DATA_INT_KEYS = new String[] { DATA_VERSION_CODE, DATA_ACTION_TYPE, DATA_SOURCE_TYPE,
			DATA_MSG_ID, DATA_RETRY_COUNT, DATA_MINSDK_VERSION,DATA_OBB_DOWNLOAD_DIALOG_POPUP_POS,DATA_FORCE_RECOMMEND_APP_FAKE_STATE,DATA_XAPK };
	public static final String[] DATA_LONG_KEYS = new String[] { DATA_PUBLIC_ID, DATA_PRE_DOWNLOAD_SIZE, DATA_GZIP_SIZE,DATA_TRACKING_APP_ID,
			DATA_COMPLETE_TIME, DATA_SLIENT_BEGIN_TIME, DATA_SLIENT_END_TIME };
	public static final String[] DATA_BOOLEAN_KEYS = new String[] { DATA_WIFI_ONLY, DATA_FREE_DOWNLOAD,
			DATA_FREE_BUSINESS, DATA_SILENCE_DOWNLOAD, DATA_AUTO_DOWNLOAD, DATA_UNZIP_DATA_PACKAGE,DATA_FORCE_RECOMMEND_APP, DATA_IS_GZIP_DOWNLOAD,DATA_IS_APP_UPGRADE_TASK,
			DATA_IS_AD,DATA_IS_CHANGE_DOWNLOAD_URL };
	public static final String[] DATA_DOUBLE_KEYS = new String[] { DATA_DOWNLOAD_SPEED };

	public long id;

	public String uniqueId;
	public String downloadUrl;
	public String iconUrl;
	public long fileSize;
	public long downloadSize;
	public String localPath;
	public String tempPath;
	public String showName;
	public int resType;
	public int state;
	public long time;
	public int errCode;

	/**
	 * Read by the predicates below: 1 means isPartialDownload, 2 means isNoPartialDownload and 3
	 * means isChunkedDownload. reset sets it to 0, which matches none of them.
	 */
	public int bpSupport;

	/**
	 * Holds the serialized extras last produced by writeExtendMap or assigned through
	 * setExtendMap. Assigning it does not update bundle; a caller has to pass the string to
	 * parseExtendMap for that.
	 */
	public String extendMap;

	public String secDownloadUrl;

	public String segInfo;

	/**
	 * The initial capacity is the total size of all key tables, so a fully populated extras set
	 * fits without growth. The Parcel constructor replaces this instance with the bundle it reads.
	 */
	public Bundle bundle = new Bundle(DATA_STRING_KEYS.length + DATA_LONG_KEYS.length + DATA_DOUBLE_KEYS.length
			+ DATA_INT_KEYS.length + DATA_BOOLEAN_KEYS.length);

	/**
	 * These fields are set by setAd and setIsChangeDownloadUrl, but the isAd() and
	 * isChangeDownloadUrl() getters read the bundle. The fields are not parceled, so after
	 * unparceling or parseExtendMap only the bundle values hold the restored state.
	 */
	public boolean isAd = false;
	public boolean isChangeDownloadUrl = false;

	/**
	 * Holds positive speed samples from addSpeedInfo. A copy-on-write list lets readers iterate
	 * while another thread appends. It is parceled through writeList and rebuilt with the Integer
	 * class loader.
	 */
	public CopyOnWriteArrayList<Integer> speedInfos = new CopyOnWriteArrayList<Integer>();

	/**
	 * Kept non-null by setAlertType. It is not parceled, so an unparceled task starts with "".
	 */
	public String mAlertType = "";

	public DownloadTaskInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
	 * on one side only shifts every later read, so the fields come back misaligned.
	 */
	public DownloadTaskInfo(Parcel source) {
		id = source.readLong();
		uniqueId = source.readString();
		downloadUrl = source.readString();
		iconUrl = source.readString();
		fileSize = source.readLong();
		downloadSize = source.readLong();
		localPath = source.readString();
		tempPath = source.readString();
		showName = source.readString();
		resType = source.readInt();
		state = source.readInt();
		time = source.readLong();
		errCode = source.readInt();

		bpSupport = source.readInt();
		extendMap = source.readString();

		prority = source.readInt();
		secDownloadUrl = source.readString();
		
		// The bundle read here replaces the one created by the field initializer, so all extras
		// arrive without calling parseExtendMap.
		bundle = source.readBundle();
		
		// A fresh list is created before readList fills it, so no samples are carried over from
		// the initializer.
		speedInfos = new CopyOnWriteArrayList<Integer>();
		source.readList(speedInfos, Integer.class.getClassLoader());

		segInfo = source.readString();
	}



	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the same sequence the Parcel constructor reads; see its ordering rule.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(uniqueId);
		dest.writeString(downloadUrl);
		dest.writeString(iconUrl);
		dest.writeLong(fileSize);
		dest.writeLong(downloadSize);
		dest.writeString(localPath);
		dest.writeString(tempPath);
		dest.writeString(showName);
		dest.writeInt(resType);
		dest.writeInt(state);
		dest.writeLong(time);
		dest.writeInt(errCode);

		dest.writeInt(bpSupport);
		dest.writeString(extendMap);
		
		dest.writeInt(prority);
		dest.writeString(secDownloadUrl);
		
		// Writes the bundle itself, so extendMap does not have to be regenerated before parceling.
		dest.writeBundle(bundle);
		
		dest.writeList(speedInfos);
		
		dest.writeString(segInfo);
	}

	/**
	 * Lets Parcel.readParcelable and typed arrays rebuild tasks through the Parcel constructor.
	 */
	public static final Creator<DownloadTaskInfo> CREATOR = new Creator<DownloadTaskInfo>() {

		@Override
		public DownloadTaskInfo createFromParcel(Parcel source) {
			return new DownloadTaskInfo(source);
		}

		@Override
		public DownloadTaskInfo[] newArray(int size) {
			return new DownloadTaskInfo[size];
		}

	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getTmpPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public int getBpSupport() {
		return bpSupport;
	}

	public void setBpSupport(int bpSupport) {
		this.bpSupport = bpSupport;
	}

	public String getExtendMap() {
		return extendMap;
	}

	public void setExtendMap(String extendMap) {
		this.extendMap = extendMap;
	}

	public boolean isPartialDownload() {
		return bpSupport == 1;
	}

	public boolean isNoPartialDownload() {
		return bpSupport == 2;
	}

	public void setSecDownloadUrl(String secDownloadUrl) {
		this.secDownloadUrl = secDownloadUrl;
	}

	public String getSecDownloadUrl() {
		return this.secDownloadUrl;
	}



	public void setSegInfo(String segInfo) {
		this.segInfo = segInfo;
	}
	public String getSegInfo() {
		return this.segInfo;
	}

	public boolean isChunkedDownload() {
		return bpSupport == 3;
	}

	/**
	 * Treats both state 1 and state 2 as downloading, so a task in state 1 also satisfies
	 * isWaiting.
	 */
	public boolean isDownloading() {
		final int state = getState();
		return state == 1 || state == 2;
	}

	/**
	 * The overloads that take a state argument test that value instead of the task's own state, so
	 * a caller can classify a state before storing it.
	 */
	public boolean isDownloading(final int state) {
		return state == 1 || state == 2;
	}

	public boolean isErrored() {
		return getState() == 6;
	}

	public boolean isErrored(final int state) {
		return state == 6;
	}

	public boolean isStoped() {
		return getState() == 3;
	}

	public boolean isStoped(final int state) {
		return state == 3;
	}

	public boolean isWaiting(final int state) {
		return state == 1;
	}

	public boolean isCompleted() {
		return getState() == 5;
	}

	public boolean isCompleted(final int state) {
		return state == 5;
	}

	public boolean isValidate() {
		return getState() == 4;
	}

	public boolean isValidate(final int state) {
		return state == 4;
	}

	/**
	 * The extras accessors from here on keep their values in the bundle. A key that was never set
	 * reads as 0, false or null, because the private get helpers and Bundle both return those
	 * defaults.
	 */
	public long getPublicId() {
		return getLong(DATA_PUBLIC_ID);
	}

	public void setPublicId(long uid) {
		put(DATA_PUBLIC_ID, uid);
	}

	public long getTrackAppId() {
		return getLong(DATA_TRACKING_APP_ID);
	}

	public void setTrackAppId(long uid) {
		put(DATA_TRACKING_APP_ID, uid);
	}

	public long getCompleteTime() {
		return getLong(DATA_COMPLETE_TIME);
	}

	public void setCompleteTime(long time) {
		put(DATA_COMPLETE_TIME, time);
	}

	public long getPreDownloadSize() {
		return getLong(DATA_PRE_DOWNLOAD_SIZE);
	}

	public void setPreDownloadSize(long size) {
		put(DATA_PRE_DOWNLOAD_SIZE, size);
	}

	public String getFinalDownloadUrl() {
		return getString(DATA_FINAL_DOWNLOAD_URL);
	}

	/**
	 * Every final URL assignment is logged at verbose level under the "Downloader" tag before it
	 * is stored.
	 */
	public void setFinalDownloadUrl(String mUrl) {
		LogUtils.logVerbose("Downloader", "setFinalUrl:" + mUrl);
		put(DATA_FINAL_DOWNLOAD_URL, mUrl);
	}

	public String getFileMd5() {
		return getString(DATA_FILE_MD5);
	}

	public void setFileMd5(String fileMd5) {
		put(DATA_FILE_MD5, fileMd5);
	}

	public String getDownloadVersion() {
		return getString(DATA_DOWNLOAD_VERSION);
	}

	public void setDownloadVersion(String version) {
		put(DATA_DOWNLOAD_VERSION, version);
	}

	public double getDownloadSpeed() {
		return getDouble(DATA_DOWNLOAD_SPEED);
	}

	public void setDownloadSpeed(double speed) {
		put(DATA_DOWNLOAD_SPEED, speed);
	}

	public void setDataMsgId(int mid) {
		put(DATA_MSG_ID, mid);
	}

	public int getDataMsgId() {
		return getInt(DATA_MSG_ID);
	}

	public void setSourceType(int mType) {
		put(DATA_SOURCE_TYPE, mType);
	}

	public int getSourceType() {
		return getInt(DATA_SOURCE_TYPE);
	}

	
	
	public int getMinSdkVersion() {
		return getInt(DATA_MINSDK_VERSION);
	}

	public void setMinSdkVersion(int minsdkversion) {
		put(DATA_MINSDK_VERSION, minsdkversion);
	}



	public int getVersionCode() {
		return getInt(DATA_VERSION_CODE);
	}

	public void setVersionCode(int versionCode) {
		put(DATA_VERSION_CODE, versionCode);
	}

	public void setVersionName(String versionName) {
		put(DATA_VERSION_NAME, versionName);
	}

	public String getVersionName() {
		return getString(DATA_VERSION_NAME);
	}

	public void setAppType(String type) {
		put(DATA_APP_TYPE, type);
	}

	public String getAppType() {
		return getString(DATA_APP_TYPE);
	}

	public int getActionType() {
		return getInt(DATA_ACTION_TYPE);
	}

	public void setActionType(int actionType) {
		put(DATA_ACTION_TYPE, actionType);
	}

	public void setWifiOnly(boolean wifiOnly) {
		put(DATA_WIFI_ONLY, wifiOnly);
	}

	public boolean isWifiOnly() {
		return getBoolean(DATA_WIFI_ONLY);
	}

	public void setFreeDownload(boolean freeDownload) {
		put(DATA_FREE_DOWNLOAD, freeDownload);
	}

	public boolean isFreeDownload() {
		return getBoolean(DATA_FREE_DOWNLOAD);
	}

	public void setBussiness(boolean business) {
		put(DATA_FREE_BUSINESS, business);
	}

	public boolean isBussiness() {
		return getBoolean(DATA_FREE_BUSINESS);
	}

	public boolean isSilenceDownload() {
		return getBoolean(DATA_SILENCE_DOWNLOAD);
	}

	public void setSilenceDownload(boolean silenceDownload) {
		put(DATA_SILENCE_DOWNLOAD, silenceDownload);
	}

	public boolean isAutoDownload() {
		return getBoolean(DATA_AUTO_DOWNLOAD);
	}

	public void setAutoDownload(boolean isAutoDownload) {
		put(DATA_AUTO_DOWNLOAD, isAutoDownload);
	}


	public boolean isUnzipDataPackage() {
		return getBoolean(DATA_UNZIP_DATA_PACKAGE);
	}

	public void setUnzipDataPackage(boolean unzipDataPackage) {
		put(DATA_UNZIP_DATA_PACKAGE, unzipDataPackage);
	}


	public int getRetryCount() {
		return getInt(DATA_RETRY_COUNT);
	}

	public void setRetryCount(int count) {
		put(DATA_RETRY_COUNT, count);
	}

	public long getSlientBeginTime() {
		return getLong(DATA_SLIENT_BEGIN_TIME);
	}

	public void setSlientBeginTime(long time) {
		put(DATA_SLIENT_BEGIN_TIME, time);
	}

	public long getSlientEndTime() {
		return getLong(DATA_SLIENT_END_TIME);
	}

	public void setSlientEndTime(long time) {
		put(DATA_SLIENT_END_TIME, time);
	}


	public String getServerFileMd5() {
		return getString(DATA_SERVER_MD5);
	}

	public void setServerFileMd5(String md5) {
		put(DATA_SERVER_MD5, md5);
	}

	public String getStickerUpdatetime() {
		return getString(DATA_STICKER_UPDATETIME);
	}

	public void setStickerUpdatetime(String stickerUpdatetime) {
		put(DATA_STICKER_UPDATETIME, stickerUpdatetime);
	}

	public String getStickerShareHomeUrl() {
		return getString(DATA_STICKER_SHARE_HOME_URL);
	}

	public void setStickerShareHomeUrl(String stickerShareHomeUrl) {
		put(DATA_STICKER_SHARE_HOME_URL, stickerShareHomeUrl);
	}

	/**
	 * Uses the same key as getStickerShareHomeUrl, so both getter pairs read and write one bundle
	 * entry.
	 */
	public String getShareHomeUrl() {
		return getString(DATA_STICKER_SHARE_HOME_URL);
	}

	public void setShareHomeUrl(String shareHomeUrl) {
		put(DATA_STICKER_SHARE_HOME_URL, shareHomeUrl);
	}

	public String getStickerShareUrl() {
		return getString(DATA_STICKER_SHAREURL);
	}

	public void setStickerShareUrl(String stickerShareUrl) {
		put(DATA_STICKER_SHAREURL, stickerShareUrl);
	}

	public void setPackageName(String name){
		put(DATA_PACKAGE_NAME, name);
	}
	public String getPackageName(){
		return getString(DATA_PACKAGE_NAME);
	}

	public boolean isForceRecommendApp() {
		return getBoolean(DATA_FORCE_RECOMMEND_APP);
	}

	public void setForceRecommendApp(boolean forceRecommendApp) {
		put(DATA_FORCE_RECOMMEND_APP, forceRecommendApp);
	}

	public String getForceRecommendAppNetwork() {
		return getString(DATA_FORCE_RECOMMEND_APP_NETWORK);
	}

	public void setForceRecommendAppNetwork(String network) {
		put(DATA_FORCE_RECOMMEND_APP_NETWORK, network);
	}

	public int getForceRecAppFakeState() {
		return getInt(DATA_FORCE_RECOMMEND_APP_FAKE_STATE);
	}

	public void setForceRecAppFakeState(int state) {
		put(DATA_FORCE_RECOMMEND_APP_FAKE_STATE, state);
	}

	public String getForceRecAppShowPosition() {
		return getString(DATA_FORCE_RECOMMEND_APP_SHOW_POSITION);
	}

	public void setForceRecAppShowPosition(String showPosition) {
		put(DATA_FORCE_RECOMMEND_APP_SHOW_POSITION, showPosition);
	}

	public String getForceRecommendAppChannel() {
		return getString(DATA_FORCE_RECOMMEND_APP_CHANNEL);
	}

	public void setForceRecommendAppChannel(String showName) {
		put(DATA_FORCE_RECOMMEND_APP_CHANNEL, showName);
	}

	/**
	 * The gzip and OBB accessors call the bundle directly, without the synchronized helpers and
	 * without their exception catch.
	 */
	public boolean isGzipDownload() {
		return bundle.getBoolean(DATA_IS_GZIP_DOWNLOAD);
	}

	public void setGzipDownload(boolean isGzipDownload) {
		bundle.putBoolean(DATA_IS_GZIP_DOWNLOAD, isGzipDownload);
	}

	public String getGzipDownloadUrl() {
		return bundle.getString(DATA_GZIP_DOWNLOAD_URL);
	}

	public void setGzipDownloadUrl(String url) {
		bundle.putString(DATA_GZIP_DOWNLOAD_URL, url);
	}

	public String getGzipMd5() {
		return bundle.getString(DATA_GZIP_MD5);
	}

	public void setGzipMd5(String gzipMd5) {
		bundle.putString(DATA_GZIP_MD5, gzipMd5);
	}

	public long getGzipSize() {
		return bundle.getLong(DATA_GZIP_SIZE);
	}

	public void setGzipSize(long size) {
		bundle.putLong(DATA_GZIP_SIZE, size);
	}

	public int getObbDownloadDialogPopupPos(){
		return bundle.getInt(DATA_OBB_DOWNLOAD_DIALOG_POPUP_POS);
	}

	public void setObbDownloadDialogPopupPos(int value){
		bundle.putInt(DATA_OBB_DOWNLOAD_DIALOG_POPUP_POS,value);
	}

	/**
	 * Clears the gzip flag, the gzip URL and the DATA_FILE_MD5 entry, and leaves DATA_GZIP_MD5 and
	 * DATA_GZIP_SIZE as they were. Null string values are skipped by writeExtendMap, so the
	 * cleared strings disappear from the next serialized map.
	 */
	public void removeGzipInfo() {
		setGzipDownload(false);
		setGzipDownloadUrl(null);
		setFileMd5(null);
	}

	public String getFromF() {
		return getString(EXT_FROM_F);
	}

	public void setFromF(String avl) {
		put(EXT_FROM_F, avl);
	}

	public String getFromLogtype() {
		return getString(EXT_FROM_LOGTYPE);
	}

	public void setFromLogtype(String avl) {
		put(EXT_FROM_LOGTYPE, avl);
	}

	/**
	 * Merges the string into the bundle instead of replacing it. Keys missing from the string keep
	 * their current bundle values, and null or empty input returns with nothing changed. For
	 * example, "version_code-->12<>wifi_only-->true<>foo-->x" stores int 12 and boolean true, and
	 * drops foo because it is in no key table.
	 */
	public void parseExtendMap(String extendMap) {
		if (TextUtils.isEmpty(extendMap)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// A value that itself contains "<>" or "-->" gets split apart here, so values must not
		// contain either separator.
		String[] keyValues = extendMap.split(SPLIT_KEY);
		for (String keyValue : keyValues) {
			String[] splits = keyValue.split(SPLIT_VALUE);
			// Only pieces with exactly one key and one value are kept. "a-->" splits into one part
			// because split drops trailing empty strings, and "a-->b-->c" splits into three, so
			// both are ignored. If a key repeats, the later occurrence wins in the map.
			if (splits.length == 2) {
				map.put(splits[0], splits[1]);
			}
		}
		for (String k : DATA_STRING_KEYS) {
			String v = map.get(k);
			if (v != null) {
				bundle.putString(k, v);
			}
		}
		for (String k : DATA_INT_KEYS) {
			String v = map.get(k);
			if (v != null) {
				// A value that is not a number makes Integer.valueOf (or Long.valueOf or
				// Double.valueOf below) throw NumberFormatException out of this method. Keys in
				// later loops are then not loaded, and earlier puts stay in the bundle.
				bundle.putInt(k, Integer.valueOf(v));
			}
		}
		for (String k : DATA_LONG_KEYS) {
			String v = map.get(k);
			if (v != null) {
				bundle.putLong(k, Long.valueOf(v));
			}
		}
		for (String k : DATA_BOOLEAN_KEYS) {
			String v = map.get(k);
			if (v != null) {
				// Boolean.valueOf returns true only for "true" in any letter case, so any other
				// text stores false.
				bundle.putBoolean(k, Boolean.valueOf(v));
			}
		}
		for(String k : DATA_DOUBLE_KEYS) {
			String v = map.get(k);
			if (v != null) {
				bundle.putDouble(k, Double.valueOf(v));
			}
		}
	}

	/**
	 * String keys are written only when non-empty. Every int, long, boolean and double key is
	 * always written, even when unset, so a round trip turns missing numeric keys into explicit
	 * zeros. For example, if only the version name "1.0" is set, the output starts
	 * "version_name-->1.0<>version_code-->0<>action_type-->0". Doubles appear as text like "0.0".
	 * The result is stored in extendMap and also returned.
	 */
	public String writeExtendMap() {
		StringBuilder builder = new StringBuilder();
		for (String k : DATA_STRING_KEYS) {
			String v = getString(k);
			if (!TextUtils.isEmpty(v)) {
				// The separator goes before every entry except the first. Because numeric keys
				// always follow, the builder is non-empty from the first numeric entry on, even
				// when no strings were written.
				if (builder.length() > 0) {
					builder.append(SPLIT_KEY);
				}
				builder.append(k).append(SPLIT_VALUE).append(v);
			}
		}
		for (String k : DATA_INT_KEYS) {
			int v = getInt(k);
			if (builder.length() > 0) {
				builder.append(SPLIT_KEY);
			}
			builder.append(k).append(SPLIT_VALUE).append(v);
		}
		for (String k : DATA_LONG_KEYS) {
			long v = getLong(k);
			if (builder.length() > 0) {
				builder.append(SPLIT_KEY);
			}
			builder.append(k).append(SPLIT_VALUE).append(v);
		}
		for (String k : DATA_BOOLEAN_KEYS) {
			boolean v = getBoolean(k);
			if (builder.length() > 0) {
				builder.append(SPLIT_KEY);
			}
			builder.append(k).append(SPLIT_VALUE).append(v);
		}
		for (String k : DATA_DOUBLE_KEYS) {
			double v = getDouble(k);
			if (builder.length() > 0) {
				builder.append(SPLIT_KEY);
			}
			builder.append(k).append(SPLIT_VALUE).append(v);
		}
		String extendMap = builder.toString();
		setExtendMap(extendMap);
		return extendMap;
	}

	/**
	 * The temp file is removed whenever its path is set. The final file is removed only when
	 * deleteSuc is true. Missing files and a false result from File.delete are ignored.
	 */
	public void deleteFiles(boolean deleteSuc) {
		if (!TextUtils.isEmpty(getTmpPath())) {
			File file = new File(getTmpPath());
			if (file.exists()) {
				file.delete();
			}
		}

		if (deleteSuc && !TextUtils.isEmpty(getLocalPath())) {
			File file = new File(getLocalPath());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Zeroes size, progress, bpSupport, state and error, and stamps the current time. It then
	 * deletes both the temp and final files, which works because the paths themselves are not
	 * cleared. URLs, paths and all bundle extras are kept.
	 */
	public void reset() {
		setFileSize(0);
		setDownloadSize(0);
		setBpSupport(0);
		setState(0);
		setErrCode(0);
		setTime(System.currentTimeMillis());
		deleteFiles(true);
	}

	public void setAppUpgradeTask(boolean isAppUpgradeTask) { 
		put(DATA_IS_APP_UPGRADE_TASK,isAppUpgradeTask);
	}
	
	public boolean isAppUpgradeTask() {
		return getBoolean(DATA_IS_APP_UPGRADE_TASK);
	}

	/**
	 * Writes the public field and the bundle entry. isAd() reads only the bundle entry.
	 */
	public void setAd(boolean isAd) {
		this.isAd = isAd;
		put(DATA_IS_AD, isAd);
	}

	public boolean isAd() {
		return getBoolean(DATA_IS_AD);
	}

	public void setIsChangeDownloadUrl(boolean isChangeDownloadUrl) {
		this.isChangeDownloadUrl = isChangeDownloadUrl;
		put(DATA_IS_CHANGE_DOWNLOAD_URL, isChangeDownloadUrl);
	}

	public boolean isChangeDownloadUrl() {
		return getBoolean(DATA_IS_CHANGE_DOWNLOAD_URL);
	}



	/**
	 * Stored as int 1 or 0 because DATA_XAPK is in the int key table, so parseExtendMap reads it
	 * back as an int. getIsXapk is true only for exactly 1, and an unset key reads 0, which is
	 * false.
	 */
	public void setIsXapk(boolean xapk) {
		put(DATA_XAPK, xapk ? 1 : 0);
	}

	public boolean getIsXapk() {
		return getInt(DATA_XAPK) == 1;
	}

	/**
	 * The first sample seeds the minimum and each later smaller sample replaces it. An empty list
	 * returns 0. The size is read once before the loop.
	 */
	private int getMinSpeed() {
		int size = speedInfos.size();
		int minSzie = 0;
		for(int i = 0 ;i< size;i++){
			if(i==0){
				minSzie = speedInfos.get(i);
			}
			if(speedInfos.get(i)<minSzie){
				minSzie = speedInfos.get(i);
			}
		}
		return minSzie;
	}


	/**
	 * Zero and negative samples are dropped, so every stored sample is positive. This is why
	 * getMaxSzie can start from 0 and still find the true maximum.
	 */
	public void addSpeedInfo(int info){
		if(info>0) {
			speedInfos.add(info);
		}
	}
	/**
	 * Sums the samples and divides by their count, returning 0 when there are none. The division
	 * is integer division and truncates: samples 100, 150 and 151 give 401 / 3 = 133.
	 */
	public int getAverageSpeed(){
		int size = speedInfos.size();
		int totalSpeed = 0;
		for(int i =0 ; i< size; i++){
			Integer speedInfo = speedInfos.get(i);
			if(speedInfo != null) {
				totalSpeed += speedInfo;
			}
		}
		if(size==0){
			return 0;
		}
		return totalSpeed/size;
	}

	/**
	 * Returns the largest sample, or 0 for an empty list. This matches the true maximum because
	 * addSpeedInfo keeps only positive values.
	 */
	public int getMaxSzie(){
		int size = speedInfos.size();
		int maxSzie = 0;
		for(int i = 0 ;i< size;i++){
			Integer speedInfo = speedInfos.get(i);
			if(speedInfo != null && speedInfo>maxSzie){
				maxSzie = speedInfos.get(i);
			}
		}
		return maxSzie;
	}

	/**
	 * The put helpers lock on this task, so writes made through them cannot interleave with each
	 * other or with the get helpers. Any exception from the bundle is printed and swallowed, and
	 * the caller is not told that the value was not stored.
	 */
	private synchronized void put(String key, int v) {
		try {
			bundle.putInt(key, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void put(String key, long v) {
		try {
			bundle.putLong(key, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void put(String key, String v) {
		try {
			bundle.putString(key, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void put(String key, boolean v) {
		try {
			bundle.putBoolean(key, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void put(String key, double v) {
		try {
			bundle.putDouble(key, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The get helpers share the same lock. On an exception they return false, 0 or null, the same
	 * defaults Bundle gives for a missing key, so a failure looks like an unset value.
	 */
	private synchronized boolean getBoolean(String key) {
		try {
			return bundle.getBoolean(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private synchronized double getDouble(String key) {
		try {
			return bundle.getDouble(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private synchronized String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private synchronized int getInt(String key) {
		try {
			return bundle.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private synchronized long getLong(String key) {
		try {
			return bundle.getLong(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Subtracts this priority from the other task's, so the higher priority sorts first. For
	 * example, this at 1 and another at 5 gives 4, a positive result, so this task sorts after the
	 * other one.
	 */
	@Override
	public int compareTo(DownloadTaskInfo another) {
		return another.prority - this.prority;
	}

	public int getPrority() {
		return prority;
	}

	public void setPrority(int prority) {
		this.prority = prority;
	}

	public String getAlertType() {
		return mAlertType;
	}

	/**
	 * Replaces null with "", so a value set through this method never makes getAlertType return
	 * null.
	 */
	public void setAlertType(String msgType) {
		if (msgType == null) {
			msgType = "";
		}
		mAlertType = msgType;
	}


}
