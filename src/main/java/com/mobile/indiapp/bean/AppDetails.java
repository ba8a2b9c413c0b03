/*
 * Holds one app or ad entry. Gson fills it from JSON using the SerializedName keys, and it moves
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor write and
 * read the same fields in the same order, and deepClone copies an instance through that pair.
 * adType, mAdData and adStaticsHelper are never written to the parcel, while mAdPluginInfo travels
 * as a Serializable. equals and hashCode depend only on packageName, and a few accessors derive
 * values: title and icon switch to the mini-game body when isH5 is set, getPublishId falls back to
 * downloadAddress, and getSaveSize subtracts the compressed size.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.ad.popup.AdStaticsHelper;
import ad.nativead.adapter.NativeApiAd;

import com.prinerel.model.h5game.MiniGame;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.mobile.indiapp.appdetail.bean.AppTag;
import com.mobile.indiapp.appdetail.bean.PackageBeta;

import java.util.List;

public class AppDetails implements Parcelable {
    /**
     * String codes kept as text. Of HOT, NEW and NORMAL, only NORMAL is read in this class,
     * through getNORMAL.
     */
    public static final String HOT = "1";
    public static final String NEW = "2";
    public static final String NORMAL = "0";
    public static final String TYPE_APP_GAME = "game";

    public static final String TYPE_APP_SOFT = "soft";
    /**
     * Parcelable requires this static field. deepClone's readParcelable finds it by name, and
     * createFromParcel hands straight to the Parcel constructor, so that constructor's read order
     * is what rebuilds the object.
     */
    public static final Creator<AppDetails> CREATOR = new Creator<AppDetails>() {

        @Override
        public AppDetails createFromParcel(Parcel parcel) {
            return new AppDetails(parcel);
        }

        @Override
        public AppDetails[] newArray(int size) {
            return new AppDetails[size];
        }
    };
    /**
     * The only identity key: equals and hashCode use nothing else. Two entries for the same
     * package with different versions or ad data therefore collapse into one in sets and maps.
     */
    public String packageName;

    public String title;

    public String category;

    public String price;

    public String description;

    public String changelog;

    public String requirements;

    public String size;

    public String icon;

    public String screenshots;

    @SerializedName("big_screenshots")
    public String bigScreenshots;

    public String type;

    /**
     * Gson fills this field from the update_time key. updateTime below has no SerializedName, so
     * it only receives a key spelled exactly updateTime. getUpdatetime and getUpdateTime return
     * different fields, and both are parceled separately.
     */
    @SerializedName("update_time")
    public String updatetime;

    public String updateTime;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("version_code")
    public String versionCode;

    @SerializedName("app_type")
    public String appType;

    @SerializedName("download_address")
    public String downloadAddress;

    /**
     * These initial values hold for new AppDetails() and for JSON that lacks the key, because Gson
     * builds through the no-argument constructor when one exists. The Parcel constructor
     * overwrites them with whatever was written, null included.
     */
    @SerializedName("download_total")
    public String downloadCount = "0";

    /**
     * The key contains a hyphen, which no Java field name can hold, so it has to be mapped
     * explicitly here.
     */
    @SerializedName("data-source")
    public String dataSource = "";

    public String signature = "";

    public String subscript = "";

    @SerializedName("rate_score")
    public float rateScore = 0.0f;

    public int hadRated;

    public String gpUrl355;

    /**
     * 包的下载地址
     */
    public String apkDownloadUrl = "";

    /**
     * 谷歌链接
     */
    @SerializedName("google_play")
    public String googlePlay;

    /**
     * 增量包大小
     */
    @SerializedName("increment_size")
    public String increSize = "";

    @SerializedName("increment_address")
    public String incrementAddress = "";

    /**
     * Starts at 1 rather than 0 unless JSON, a setter or a parcel supplies another value.
     */
    @SerializedName("pack_type")
    public int packType = 1;

    /**
     * Zero means unset: getPublishId then returns downloadAddress instead of this number.
     */
    public long publishId;

    public String rff;

    public String shareUrl;

    @SerializedName("is_free_traffic")
    public int isFreeTraffic;

    @SerializedName("traffic_ratio")
    public String trafficRatio;

    public String aWordDetail;

    public int todayDownload;

    /**
     * Only the value 1 counts as recommended in isRecommendApp.
     */
    public int isRecommand;

    /**
     * 是否静默更新中 0表示不是  1表示是
     */
    public int silence;

    /**
     * 文件大小
     */
    public long fileSize;

    public String fileMd5;

    /**
     * 显示的位置
     */
    public int position;

    /**
     * 显示样式
     */
    public int showType;

    /**
     * 是否来源替换资源
     */
    public boolean IsFromReplaceSource;

    /**
     * 额外文件
     */
    @SerializedName("extra_file")
    public String extraFile;

    /**
     * 额外文件编号
     */
    @SerializedName("extra_file_id")
    public String extraFileId;

    /**
     * 额外文件大小
     */
    @SerializedName("extra_filesize")
    public String extraFileSize;

    /**
     * 替换包名
     */
    @SerializedName("replace_package_name")
    public String replacePackage;

    /**
     * 包id
     */
    @SerializedName("package_id")
    public long packageId;

    /**
     * 操作桶
     */
    public int dataBucket;

    /**
     * 数据来源数据的批次id
     */
    public String batchId;

    /**
     * 应用展示标签
     */
    public AppLevel[] level;


    /**
     * 更新耗时统计类型
     */
    public int updateTimeType;

    /**
     * 是否是热应用
     */
    public String is_hot;

    /**
     * 二级页面跳转标签
     */
    @SerializedName("category_url_tag")
    public String categoryTag;

    /**
     * 记录返回AppDetails对象的服务器接口
     */
    public int source;

    /**
     * 应用角标
     */
    @SerializedName("subscripts")
    public AppSubScript[] mAppSubScript;

    public String appSeniorTag;

    public String appSubTag;

    /**
     * app压缩信息
     */
    public GzipInfo gzInfo;

    /**
     * 资源所属category
     */
    @SerializedName("category_id")
    public int categoryId;

    /**
     * 卡片样式
     */
    public int styleType;

    /**
     * 视频快照图片路径
     */
    public String videoSnapshot;

    /**
     * 视频地址
     **/
    public String videoUrl;

    public String editTag;

    /**
     * 智能标签
     */
    public List<AppTag> smartTags;

    /**
     * 内部版编号
     */
    public PackageBeta packageBeta;

    /**
     * 应用支持最低SDK版本
     */
    public int minSystemVersion;

    /**
     * 预置
     */
    public boolean isPreseted;

    /**
     * 评论简述中评论数目
     */
    @SerializedName("rate_num")
    public int ratingNum;

    /**
     * 展示曝光监控链接
     */
    public String show_url;

    /**
     * 点击曝光监控链接
     */
    public String click_url;

    /**
     * 下载、安装对应的监控链接
     */
    public String download_surl;
    /**
     * Like show_url and click_url, these monitoring URLs have no accessors here and are reached as
     * public fields. They are parceled in declaration order right after show_url.
     */
    public String download_eurl;
    public String install_surl;
    public String install_eurl;

    /**
     * 平台ID
     */
    public int ads_platform;
    /*
     * 监控跟踪ID
     */
    public long trackId;

    @SerializedName("item_id")
    public String itemId;

    /**
     * Used only when isH5 is also true. Then getIcon and getTitle read from this body, and the
     * MiniGame constructor copies its batch id into batchId.
     */
    @SerializedName("h5")
    public MiniGame h5Body;

    @SerializedName("is_h5")
    public boolean isH5;

    /**
     * Only 1 makes isXapk true; 0 or any other number reads as false.
     */
    @SerializedName("is_xapk")
    public int xapk;

    public String hotScore;

    /**
     * 标志来自什么广告平台
     */
    public transient int adType;

    public String mSilentPreDownloadShowPosition;

    /**
     * Because the field is transient, Gson skips it by default, and writeToParcel never writes it.
     * After deepClone or a parcel round trip it is null, while mAdPluginInfo survives.
     */
    @Expose(deserialize = false, serialize = false)
    public transient NativeApiAd mAdData;

    /**
     * transient only keeps this field out of Gson and Java serialization of AppDetails.
     * writeToParcel still writes it explicitly with writeSerializable, which is why AdPluginObject
     * must be Serializable.
     */
    @Expose(deserialize = false, serialize = false)
    public transient AdPluginObject mAdPluginInfo;

    /**
     * Not parceled. getAdStaticsHelper creates one on demand, and setAdData and setAdPluginInfo
     * each replace it with a fresh instance.
     */
    @Expose(deserialize = false, serialize = false)
    public transient AdStaticsHelper adStaticsHelper;

    /**
     * DSP标识
     * SSP:0或没有该字段
     * DSP:1
     */
    @SerializedName("is_dsp")
    public int isDsp;

    /**
     * 厂商名称
     */
    @SerializedName("cp_name")
    public String companyName;

    /**
     * 检查应用升级，该应用是否在更新中
     */
    public boolean isAppUpdate;

    /**
     * 应用升级，标题
     */
    @Expose(deserialize = false, serialize = false)
    public String mUpdateTitle;

    /**
     * 广告生效开始时间(从1970年1月1日到该时间点的毫秒值)
     */
    @SerializedName("startTime")
    public long mAdStartTime;

    /**
     * 广告生效结束时间(从1970年1月1日到该时间点的毫秒值)
     */
    @SerializedName("endTime")
    public long mAdEndTime;

    /**
     * 广告排序权重
     */
    @SerializedName("sort")
    public int mAdWeight;

    /**
     * 广告显示频率
     */
    @SerializedName("daysLimit")
    public int mAdFrequency;

    /**
     * 广告最大展示次数
     */
    @SerializedName("timesLimit")
    public int mAdMaximumImpressions;

    /**
     * 广告实际展示次数
     */
    public int mAdImpressions;

    /**
     * 用于标记点名广告类型
     */
    @SerializedName("url_tag")
    public String mUrlTag;

    /**
     * Leaves every field at its declared default. packageName stays null, so two instances built
     * this way compare equal until a package name is set.
     */
    public AppDetails() {
    }

    /**
     * Builds a relative JSON path around the page name, e.g. "top" gives "/app/top.json". A null
     * name yields "/app/null.json" through string concatenation.
     */
    public static String getSouceDateByPageName(String pageName) {
        return "/app/" + pageName + ".json";
    }

    /**
     * 当前应用 是否是 推荐应用
     *
     * @param appInfo app 应用信息
     * @return boolean true:是 推荐应用 false;不是推荐应用
     */
    public static boolean isRecommendApp(AppDetails appInfo) {
        // A missing entry is treated as not recommended rather than throwing.
        if (appInfo == null) {
            return false;
        }
        // Requires exactly 1; values such as 2 or -1 count as not recommended.
        return appInfo.getIsRecommand() == 1;
    }

    public static String getNORMAL() {
        return NORMAL;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 深度复制，就是完整克隆该对象
     */
    public AppDetails deepClone() {
        // writeParcelable records the class name and then calls writeToParcel. After rewinding,
        // readParcelable locates CREATOR through this class loader and runs the Parcel
        // constructor, producing fresh arrays, lists and nested parcelables. Transient adType,
        // mAdData and adStaticsHelper are not carried into the copy.
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(this, 0);
            // Without rewinding, the read would start after the written data instead of at the
            // stored class name.
            parcel.setDataPosition(0);
            return parcel.readParcelable(getClass().getClassLoader());
        } finally {
            // parcel is still null only if obtain itself threw. Recycling hands the buffer back,
            // so nothing may touch this Parcel afterwards.
            if (parcel != null) {
                parcel.recycle();
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof AppDetails)) {
            return false;
        }

        AppDetails details = (AppDetails) o;
        // A null packageName equals only another null packageName, so two entries without a
        // package name are equal to each other.
        return packageName != null ? packageName.equals(details.packageName) : details.packageName == null;
    }

    public NativeApiAd getAdData() {
        return mAdData;
    }

    public long getAdEndTime() {
        return mAdEndTime;
    }

    public int getAdFrequency() {
        return mAdFrequency;
    }

    public int getAdImpressions() {
        return mAdImpressions;
    }

    public int getAdMaximumImpressions() {
        return mAdMaximumImpressions;
    }

    public AdPluginObject getAdPluginInfo() {
        return mAdPluginInfo;
    }

    public long getAdStartTime() {
        return mAdStartTime;
    }

    public AdStaticsHelper getAdStaticsHelper() {
        // The first call creates the helper, and later calls return that same instance until
        // setAdData or setAdPluginInfo swaps in a new one.
        if (adStaticsHelper == null) {
            adStaticsHelper = new AdStaticsHelper();
        }
        return adStaticsHelper;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdWeight() {
        return mAdWeight;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public String getAppSeniorTag() {
        return appSeniorTag;
    }

    public AppSubScript[] getAppSubScript() {
        return mAppSubScript;
    }

    public String getAppSubTag() {
        return appSubTag;
    }

    public String getAppType() {
        return appType;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getBigScreenshots() {
        return bigScreenshots;
    }

    public String getCategory() {
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryTag() {
        return categoryTag;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getDataBucket() {
        return dataBucket;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getEditTag() {
        return editTag;
    }

    public String getExtraFile() {
        return extraFile;
    }

    public String getExtraFileId() {
        return extraFileId;
    }

    public String getExtraFileSize() {
        return extraFileSize;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getGooglePlay() {
        return googlePlay;
    }

    public String getGpUrl355() {
        return gpUrl355;
    }

    public GzipInfo getGzInfo() {
        return gzInfo;
    }

    public MiniGame getH5Body() {
        return h5Body;
    }

    public int getHadRated() {
        return hadRated;
    }

    public String getHotScore() {
        return hotScore;
    }

    public String getIcon() {
        // The mini-game icon wins only when isH5 and h5Body are both set. On the other path a null
        // icon becomes "", so callers there never receive null.
        if (isH5 && h5Body != null) {
            return h5Body.getIcon();
        }
        return icon == null ? "" : icon;
    }

    public String getIncreSize() {
        return increSize;
    }

    public String getIncrementAddress() {
        return incrementAddress;
    }

    public int getIsFreeTraffic() {
        return isFreeTraffic;
    }

    public boolean getIsH5() {
        return isH5;
    }

    public int getIsRecommand() {
        return isRecommand;
    }

    public String getItemId() {
        return itemId;
    }

    public AppLevel[] getLevel() {
        return level;
    }

    public int getMinSystemVersion() {
        return minSystemVersion;
    }

    public int getPackType() {
        return packType;
    }

    public PackageBeta getPackageBeta() {
        return packageBeta;
    }

    public long getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPosition() {
        return position;
    }

    public String getPrice() {
        return price;
    }

    public String getPublishId() {
        // Example: publishId 12345 returns "12345", while publishId 0 returns downloadAddress,
        // which may itself be null.
        if (0 != publishId) {
            return String.valueOf(publishId);
        }

        return downloadAddress;
    }

    public float getRateScore() {
        return rateScore;
    }

    public int getRatingNum() {
        return ratingNum;
    }

    public String getReplacePackage() {
        return replacePackage;
    }

    public String getRequirements() {
        return requirements;
    }

    public String getRff() {
        return rff;
    }

    /**
     * 获取省流量的大小, 默认返回0
     */
    public long getSaveSize() {
        // Without compression info there is nothing to compare, so the saving is reported as 0.
        if (gzInfo == null) {
            return 0;
        }

        // Example: fileSize 10,000,000 and a compressed size of 6,000,000 give 4,000,000. If the
        // compressed size is equal or larger, the difference is not positive and 0 is returned, so
        // the result is never negative.
        long saveSize = fileSize - gzInfo.getFileSize();
        if (saveSize > 0) {
            return saveSize;
        }

        return 0;
    }

    public String getScreenshots() {
        return screenshots;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getShowType() {
        return showType;
    }

    public String getSignature() {
        return signature;
    }

    public String getSilentPreDownloadShowPosition() {
        return mSilentPreDownloadShowPosition;
    }

    public String getSize() {
        return size;
    }

    public List<AppTag> getSmartTags() {
        return smartTags;
    }

    public int getSource() {
        return source;
    }

    public int getStyleType() {
        return styleType;
    }

    public String getSubscript() {
        return subscript;
    }

    public String getTitle() {
        // When isH5 is true and h5Body is present the title comes from h5Body, whatever title
        // holds. Otherwise it falls back to title.
        if (isH5 && h5Body != null) {
            return h5Body.getTitle();
        }
        return title;
    }

    public int getTodayDownload() {
        return todayDownload;
    }

    public String getTrafficRatio() {
        return trafficRatio;
    }

    public String getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUpdateTimeType() {
        return updateTimeType;
    }

    public String getUpdateTitle() {
        return mUpdateTitle;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUrlTag() {
        return mUrlTag;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVideoSnapshot() {
        return videoSnapshot;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getaWordDetail() {
        return aWordDetail;
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null packageName into the text "null". Equal entries always share
        // a hash, matching equals, including the case where both package names are null.
        return String.valueOf(packageName).hashCode();
    }

    public boolean isAppUpdate() {
        return isAppUpdate;
    }

    public boolean isDsp() {
        // Exactly 1 means DSP; 0, an absent key or any other number reads as false.
        return isDsp == 1;
    }

    public boolean isFreeTraffic() {
        // Exactly 1 means free traffic; any other stored number reads as false.
        return isFreeTraffic == 1;
    }

    public boolean isFromReplaceSource() {
        return IsFromReplaceSource;
    }

    public boolean isPreseted() {
        return isPreseted;
    }

    public boolean isSilence() {
        // Any positive value counts, so 1 and 2 both report true, while 0 and negative values
        // report false.
        return silence > 0;
    }


    public boolean isXapk() {
        return xapk == 1;
    }

    public boolean is_hot() {
        // The comparison ignores case, so "YES" and "Yes" are true. Because the literal is the
        // receiver, a null is_hot gives false instead of throwing.
        return "yes".equalsIgnoreCase(is_hot);
    }

    public void setAdData(NativeApiAd adData) {
        this.mAdData = adData;
        // adData must be non-null and its getOriginalAd must return an AdPluginObject. Otherwise
        // the call or the cast throws before mAdPluginInfo is set.
        this.mAdPluginInfo = (AdPluginObject) this.mAdData.getOriginalAd();

        // A new ad gets a new statistics helper, so nothing recorded for a previous ad carries
        // over.
        adStaticsHelper = new AdStaticsHelper();
    }

    public void setAdEndTime(long mAdEndTime) {
        this.mAdEndTime = mAdEndTime;
    }

    public void setAdFrequency(int mAdFrequency) {
        this.mAdFrequency = mAdFrequency;
    }

    public void setAdImpressions(int mAdImpressions) {
        this.mAdImpressions = mAdImpressions;
    }

    public void setAdMaximumImpressions(int mAdMaximumImpressions) {
        this.mAdMaximumImpressions = mAdMaximumImpressions;
    }

    public void setAdPluginInfo(AdPluginObject adPluginInfo) {
        this.mAdPluginInfo = adPluginInfo;

        // Replaced here for the same reason as in setAdData: the helper follows the current ad
        // plugin object.
        adStaticsHelper = new AdStaticsHelper();
    }

    public void setAdStartTime(long mAdStartTime) {
        this.mAdStartTime = mAdStartTime;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdWeight(int mAdWeight) {
        this.mAdWeight = mAdWeight;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }

    public void setAppSeniorTag(String appSeniorTag) {
        this.appSeniorTag = appSeniorTag;
    }

    public void setAppSubTag(String appSubTag) {
        this.appSubTag = appSubTag;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppUpdate(boolean appUpdate) {
        isAppUpdate = appUpdate;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setBigScreenshots(String bigScreenshots) {
        this.bigScreenshots = bigScreenshots;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setCompanyName(String company_name) {
        this.companyName = company_name;
    }

    public void setDataBucket(int dataBucket) {
        this.dataBucket = dataBucket;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * Stores the raw number; only 1 later reads as DSP in isDsp.
     */
    public void setDsp(int dsp) {
        isDsp = dsp;
    }

    public void setEditTag(String editTag) {
        this.editTag = editTag;
    }

    public void setExtraFile(String extraFile) {
        this.extraFile = extraFile;
    }

    public void setExtraFileId(String extraFileId) {
        this.extraFileId = extraFileId;
    }

    public void setExtraFileSize(String extraFileSize) {
        this.extraFileSize = extraFileSize;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFromReplaceSource(boolean fromReplaceSource) {
        IsFromReplaceSource = fromReplaceSource;
    }

    public void setGooglePlay(String googlePlay) {
        this.googlePlay = googlePlay;
    }

    public void setGpUrl355(String gpUrl355) {
        this.gpUrl355 = gpUrl355;
    }

    public void setGzInfo(GzipInfo gzInfo) {
        this.gzInfo = gzInfo;
    }

    public void setHadRated(int hadRated) {
        this.hadRated = hadRated;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIncreSize(String increSize) {
        this.increSize = increSize;
    }

    public void setIncrementAddress(String incrementAddress) {
        this.incrementAddress = incrementAddress;
    }

    public void setIsFreeTraffic(int isFreeTraffic) {
        this.isFreeTraffic = isFreeTraffic;
    }

    public void setIsH5(boolean h5) {
        isH5 = h5;
    }

    public void setIsRecommand(int pIsRecommand) {
        isRecommand = pIsRecommand;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLevel(AppLevel[] level) {
        this.level = level;
    }

    public void setMiniGame(MiniGame body) {
        // Only h5Body changes; isH5 keeps its value. getTitle and getIcon switch to this body only
        // when isH5 is also true.
        this.h5Body = body;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public void setPackageBeta(PackageBeta packageBeta) {
        this.packageBeta = packageBeta;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPreseted(boolean preseted) {
        isPreseted = preseted;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPublishId(long publishId) {
        this.publishId = publishId;
    }

    public void setRateScore(float rateScore) {
        this.rateScore = rateScore;
    }

    public void setRatingNum(int ratingNum) {
        this.ratingNum = ratingNum;
    }

    public void setReplacePackage(String replacePackage) {
        this.replacePackage = replacePackage;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    public void setRff(String rff) {
        this.rff = rff;
    }

    public void setScreenshots(String screenshots) {
        this.screenshots = screenshots;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSilence(int silence) {
        this.silence = silence;
    }

    public void setSilentPreDownloadShowPosition(String silentPreDownloadShowPosition) {
        mSilentPreDownloadShowPosition = silentPreDownloadShowPosition;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSmartTags(List<AppTag> smartTags) {
        this.smartTags = smartTags;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTodayDownload(int todayDownload) {
        this.todayDownload = todayDownload;
    }

    public void setTrafficRatio(String trafficRatio) {
        this.trafficRatio = trafficRatio;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTitle(String updateTitle) {
        mUpdateTitle = updateTitle;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUrlTag(String urlTag) {
        mUrlTag = urlTag;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVideoSnapshot(String videoSnapshot) {
        this.videoSnapshot = videoSnapshot;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setXapk(int xapk) {
        this.xapk = xapk;
    }

    public void setaWordDetail(String aWordDetail) {
        this.aWordDetail = aWordDetail;
    }

    /**
     * 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes is the wire format. The Parcel constructor reads the same
        // fields in the same sequence with matching types, so adding, removing or reordering a
        // field needs the identical change there, or every later read shifts.
        parcel.writeString(packageName);
        parcel.writeString(title);
        parcel.writeString(category);
        parcel.writeString(price);
        parcel.writeString(description);
        parcel.writeString(changelog);
        parcel.writeString(requirements);
        parcel.writeString(size);
        parcel.writeString(icon);
        parcel.writeString(screenshots);
        parcel.writeString(bigScreenshots);
        parcel.writeString(type);
        parcel.writeString(updatetime);
        parcel.writeString(updateTime);
        parcel.writeString(versionName);
        parcel.writeString(versionCode);
        parcel.writeString(appType);
        parcel.writeString(downloadAddress);
        parcel.writeString(downloadCount);
        parcel.writeString(dataSource);
        parcel.writeString(signature);
        parcel.writeString(subscript);
        parcel.writeFloat(rateScore);
        parcel.writeInt(hadRated);
        parcel.writeString(gpUrl355);
        parcel.writeString(apkDownloadUrl);
        parcel.writeString(googlePlay);
        parcel.writeString(increSize);
        parcel.writeString(incrementAddress);
        parcel.writeInt(packType);
        parcel.writeLong(publishId);
        parcel.writeString(rff);
        parcel.writeString(shareUrl);
        parcel.writeInt(isFreeTraffic);
        parcel.writeString(trafficRatio);
        parcel.writeString(aWordDetail);
        parcel.writeInt(todayDownload);
        parcel.writeInt(isRecommand);
        parcel.writeInt(silence);
        parcel.writeLong(fileSize);
        parcel.writeString(fileMd5);
        parcel.writeInt(position);
        parcel.writeInt(showType);
        // Booleans are written in two ways: IsFromReplaceSource and isPreseted as bytes,
        // isAppUpdate and isH5 as ints. Each reader uses the matching call.
        parcel.writeByte((byte) (IsFromReplaceSource ? 1 : 0));
        parcel.writeString(extraFile);
        parcel.writeString(extraFileId);
        parcel.writeString(extraFileSize);
        parcel.writeString(replacePackage);
        parcel.writeLong(packageId);
        parcel.writeInt(dataBucket);
        parcel.writeString(batchId);
        // A null array is recorded as a length of -1, and createTypedArray turns that back into
        // null, so a missing level array round-trips as null.
        parcel.writeTypedArray(level, flags);
        parcel.writeInt(updateTimeType);
        parcel.writeString(is_hot);
        parcel.writeString(categoryTag);
        parcel.writeInt(source);
        parcel.writeTypedArray(mAppSubScript, flags);
        parcel.writeString(appSeniorTag);
        parcel.writeString(appSubTag);
        // writeParcelable stores the class name with the nested object, and the reader supplies
        // GzipInfo's class loader to rebuild it. A null gzInfo comes back as null.
        parcel.writeParcelable(gzInfo, flags);
        parcel.writeInt(categoryId);
        parcel.writeInt(styleType);
        parcel.writeString(videoSnapshot);
        parcel.writeString(videoUrl);
        parcel.writeString(editTag);
        // This call takes no flags argument and is paired with createTypedArrayList on the reading
        // side; a null list comes back as null.
        parcel.writeTypedList(smartTags);
        parcel.writeParcelable(packageBeta, flags);
        parcel.writeInt(minSystemVersion);
        parcel.writeByte((byte) (isPreseted ? 1 : 0));
        parcel.writeInt(ratingNum);
        parcel.writeString(show_url);
        parcel.writeString(click_url);
        parcel.writeString(download_surl);
        parcel.writeString(download_eurl);
        parcel.writeString(install_surl);
        parcel.writeString(install_eurl);
        parcel.writeInt(ads_platform);
        parcel.writeLong(trackId);
        parcel.writeLong(mAdStartTime);
        parcel.writeLong(mAdEndTime);
        parcel.writeInt(mAdWeight);
        parcel.writeInt(mAdFrequency);
        parcel.writeInt(mAdMaximumImpressions);
        parcel.writeInt(mAdImpressions);
        parcel.writeString(mUrlTag);
        parcel.writeString(mSilentPreDownloadShowPosition);
        parcel.writeString(companyName);
        parcel.writeInt(isAppUpdate ? 1 : 0);
        // Written with Java serialization despite the transient keyword, because writeSerializable
        // serializes the referenced object directly.
        parcel.writeSerializable(mAdPluginInfo);
        parcel.writeString(mUpdateTitle);
        parcel.writeString(itemId);
        parcel.writeInt(isH5 ? 1 : 0);
        parcel.writeParcelable(h5Body, flags);
        parcel.writeInt(isDsp);
    }

    /**
     * body must be non-null, since its batch id is read at once. isH5 is set, so getTitle and
     * getIcon read from body, while packageName stays null.
     */
    public AppDetails(MiniGame body) {
        this.h5Body = body;
        this.isH5 = true;
        this.batchId = body.getBatchId();
    }

    /**
     * The field initializers run before this body, then every read replaces them. The sequence
     * must mirror writeToParcel exactly.
     */
    public AppDetails(Parcel parcel) {
        packageName = parcel.readString();
        title = parcel.readString();
        category = parcel.readString();
        price = parcel.readString();
        description = parcel.readString();
        changelog = parcel.readString();
        requirements = parcel.readString();
        size = parcel.readString();
        icon = parcel.readString();
        screenshots = parcel.readString();
        bigScreenshots = parcel.readString();
        type = parcel.readString();
        updatetime = parcel.readString();
        updateTime = parcel.readString();
        versionName = parcel.readString();
        versionCode = parcel.readString();
        appType = parcel.readString();
        downloadAddress = parcel.readString();
        downloadCount = parcel.readString();
        dataSource = parcel.readString();
        signature = parcel.readString();
        subscript = parcel.readString();
        rateScore = parcel.readFloat();
        hadRated = parcel.readInt();
        gpUrl355 = parcel.readString();
        apkDownloadUrl = parcel.readString();
        googlePlay = parcel.readString();
        increSize = parcel.readString();
        incrementAddress = parcel.readString();
        packType = parcel.readInt();
        publishId = parcel.readLong();
        rff = parcel.readString();
        shareUrl = parcel.readString();
        isFreeTraffic = parcel.readInt();
        trafficRatio = parcel.readString();
        aWordDetail = parcel.readString();
        todayDownload = parcel.readInt();
        isRecommand = parcel.readInt();
        silence = parcel.readInt();
        fileSize = parcel.readLong();
        fileMd5 = parcel.readString();
        position = parcel.readInt();
        showType = parcel.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written for this flag.
        IsFromReplaceSource = parcel.readByte() != 0;
        extraFile = parcel.readString();
        extraFileId = parcel.readString();
        extraFileSize = parcel.readString();
        replacePackage = parcel.readString();
        packageId = parcel.readLong();
        dataBucket = parcel.readInt();
        batchId = parcel.readString();
        // AppLevel's CREATOR rebuilds each element; a recorded length of -1 yields null instead of
        // an array.
        level = parcel.createTypedArray(AppLevel.CREATOR);
        updateTimeType = parcel.readInt();
        is_hot = parcel.readString();
        categoryTag = parcel.readString();
        source = parcel.readInt();
        mAppSubScript = parcel.createTypedArray(AppSubScript.CREATOR);
        appSeniorTag = parcel.readString();
        appSubTag = parcel.readString();
        gzInfo = parcel.readParcelable(GzipInfo.class.getClassLoader());
        categoryId = parcel.readInt();
        styleType = parcel.readInt();
        videoSnapshot = parcel.readString();
        videoUrl = parcel.readString();
        editTag = parcel.readString();
        smartTags = parcel.createTypedArrayList(AppTag.CREATOR);
        packageBeta = parcel.readParcelable(PackageBeta.class.getClassLoader());
        minSystemVersion = parcel.readInt();
        isPreseted = parcel.readByte() != 0;
        ratingNum = parcel.readInt();
        show_url = parcel.readString();
        click_url = parcel.readString();
        download_surl = parcel.readString();
        download_eurl = parcel.readString();
        install_surl = parcel.readString();
        install_eurl = parcel.readString();
        ads_platform = parcel.readInt();
        trackId = parcel.readLong();
        mAdStartTime = parcel.readLong();
        mAdEndTime = parcel.readLong();
        mAdWeight = parcel.readInt();
        mAdFrequency = parcel.readInt();
        mAdMaximumImpressions = parcel.readInt();
        mAdImpressions = parcel.readInt();
        mUrlTag = parcel.readString();
        mSilentPreDownloadShowPosition = parcel.readString();
        companyName = parcel.readString();
        // Only 1 reads as true, mirroring the writeInt of 1 or 0 on the writing side.
        isAppUpdate = parcel.readInt() == 1;
        // A NullPointerException raised here is printed and swallowed, leaving mAdPluginInfo null,
        // and the constructor goes on to read mUpdateTitle.
        try {
            mAdPluginInfo = (AdPluginObject) parcel.readSerializable();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mUpdateTitle = parcel.readString();
        itemId = parcel.readString();
        // Read as an int compared with 1, matching the int written for isH5.
        isH5 = parcel.readInt() == 1;
        // MiniGame's class loader is passed so the nested parcelable can be rebuilt; a null body
        // comes back as null.
        h5Body = parcel.readParcelable(MiniGame.class.getClassLoader());
        isDsp = parcel.readInt();
    }

}
