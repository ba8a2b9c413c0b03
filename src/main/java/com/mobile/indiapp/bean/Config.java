/*
 * Holds server-side settings as string maps and plain fields. Its getters supply fallbacks when
 * values are missing: an update interval of 1 day, a share text from resources or the "en-us"
 * entry, a must-have default of 3 and a category detail page of "0".
 */
package com.mobile.indiapp.bean;

import android.text.TextUtils;

import app.util2.MapUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Config {

    public static final String APP_KEY = "app";
    public static final String VERSIONCODE_KEY = "versionCode";
    public static final String DAY_KEY = "day";

    /**
     * Keys such as DAY_KEY are read from this map; getUpdateDay parses its "day" value.
     */
    public Map<String, String> upgrade = new HashMap<>();
    public Map<String, String> share = new HashMap<>();

    public Map<String, String> categoryShowOrder = new HashMap<>();
    public Map<String, NewSortConfigBean> mNewSortConfigBeanMap = new HashMap<>();
    public int mMustHaveDefChecked;
    public int mMustHaveShowVersion;
    public String categoryDetailDefaultShowPage;
    public String screenFolderRecommendMoreShowPage;

    public BrandExpose mBrandExpose;
    public int feedbackSwitch;

    /**
     * Returns 1 when the map is empty. It also returns 1 when the "day" value is missing or not an
     * integer, because the parse throws and the initial 1 remains. A value of "7" returns 7.
     */
    public int getUpdateDay() {
        if (MapUtils.isMapEmpty(upgrade)) {
            return 1;
        }
        int updateDay = 1;
        try {
            updateDay = Integer.parseInt(upgrade.get(DAY_KEY));
        } catch (Exception e) {
        }
        return updateDay;
    }

    public Map<String, String> getShare() {
        return share;
    }

    public void setShare(Map<String, String> share) {
        this.share = share;
    }

    /**
     * With no share map, the bundled sharing_text resource is returned. Otherwise the entry for
     * the lowercased device language is used, for example "hi". If that entry is empty, the
     * "en-us" entry is used instead, which itself may be null.
     */
    public String getShareText() {
        if (MapUtils.isMapEmpty(share)) {
            return NineAppsApplication.getAppContext().getResources().getString(R.string.sharing_text);
        } else {
            String shareTxt = share.get(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()));
            if (TextUtils.isEmpty(shareTxt)) {
                shareTxt = share.get("en-us");
            }
            return shareTxt;
        }
    }

    public void setUpgrade(Map<String, String> upgrade) {
        this.upgrade = upgrade;
    }

    /**
     * A stored 0, which is also the value when nothing has been set, is reported as 3; any other
     * value is returned as is.
     */
    public int getMustHaveDefChecked() {
        return mMustHaveDefChecked == 0 ? 3 : mMustHaveDefChecked;
    }

    public void setMustHaveDefChecked(int mDefChecked) {
        this.mMustHaveDefChecked = mDefChecked;
    }

    public int getMustHaveShowVersion() {
        return mMustHaveShowVersion;
    }

    public void setMustHaveShowVersion(int mMustHaveShowVersion) {
        this.mMustHaveShowVersion = mMustHaveShowVersion;
    }

    public Map<String, String> getCategoryShowOrder() {
        return categoryShowOrder;
    }

    public void setCategoryShowOrder(Map<String, String> categoryShowOrder) {
        this.categoryShowOrder = categoryShowOrder;
    }

    public Map<String, NewSortConfigBean> getNewSortConfigBeanMap() {
        return mNewSortConfigBeanMap;
    }

    public void setNewSortConfigBeanMap(Map<String, NewSortConfigBean> newSortConfigBeanMap) {
        this.mNewSortConfigBeanMap = newSortConfigBeanMap;
    }

    /**
     * An empty or null setting is reported as "0", the string form of 0.
     */
    public String getCategoryDetailDefaultShowPage(){
        if(TextUtils.isEmpty(categoryDetailDefaultShowPage)){
            return Integer.toString(0);
        }else{
            return categoryDetailDefaultShowPage;
        }
    }
    public void setCategoryDetailDefaultShowPage(String categoryDetailDefaultShowPage) {
        this.categoryDetailDefaultShowPage = categoryDetailDefaultShowPage;
    }

    public String getScreenFolderRecommendMoreShowPage() {
        return screenFolderRecommendMoreShowPage;
    }

    public void setScreenFolderRecommendMoreShowPage(String screenFolderRecommendMoreShowPage) {
        this.screenFolderRecommendMoreShowPage = screenFolderRecommendMoreShowPage;
    }

    public BrandExpose getBrandExpose() {
        return mBrandExpose;
    }

    public void setBrandExpose(BrandExpose exposeData) {
        mBrandExpose = exposeData;
    }

    /** Whether the home feed shows its feedback card; 0 (off) until the config sets it. */
    public int getFeedbackSwitch() {
        return feedbackSwitch;
    }
}
