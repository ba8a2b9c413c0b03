/*
 * Models one ad as decoded from the ad server's JSON, so field names follow the server's keys. The
 * model covers display content, the link and action that decide what a click does, app details,
 * ids, and impression and click tracker lists. Only req_id and placement_id have setters, so the
 * request they came from can be stamped on after parsing. getUniqueId gives the key that
 * NativeUtils uses to cache a resolved market link for each ad.
 */
package com.ixnobex.feature.ad.plugin;

import java.io.Serializable;
import com.ixnobex.feature.ad.plugin.model.AdImage;
import com.ixnobex.feature.ad.plugin.model.AdVideo;

import java.util.List;

/**
 * One ad as the ad server sends it (field names as in its JSON), plus the request it came from.
 */
public class AdPluginObject implements Serializable {
    /**
     * These are the action values the is...Action checks compare against; any other action string
     * matches none of them.
     */
    public static final String ACTION_APK = "apk";
    public static final String ACTION_GP = "gp";
    public static final String ACTION_BROWSER = "browser";

    public String title;
    public String desc;
    public AdImage icon;
    public List<AdImage> image;
    public AdVideo video;
    public String html;
    public String link;
    /**
     * A non-empty deep_link makes isDeepLinkAction true whatever the action is.
     */
    public String deep_link;
    public String detail_url;
    public String action;
    public String ad_btn;
    public String detail_btn;
    public String platform;
    public String app_bundle;
    public String app_name;
    public String app_icon;
    public String app_ver;
    public String app_size;
    public String app_category;
    public String advertiser_name;
    /**
     * When the server sends no rating it stays at 0.
     */
    public float rating;
    public String download_num;
    public String comment_num;
    public String is_silent;
    public String req_id;
    public String imp_id;
    public String placement_id;
    public String unitid;
    public String campaign_id;
    public String creative_id;
    public String impressionExtend;
    /**
     * NativeUtils calls each of these addresses once when the ad's view is first shown.
     */
    public List<String> imp_trackers;
    /**
     * NativeUtils calls each of these addresses on every click that passes the click interval.
     */
    public List<String> click_trackers;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public AdImage getIcon() {
        return icon;
    }

    public List<AdImage> getImage() {
        return image;
    }

    /**
     * An absent or empty image list gives null, so callers check before using it.
     */
    public AdImage getFirstImage() {
        return image == null || image.isEmpty() ? null : image.get(0);
    }

    public AdVideo getVideo() {
        return video;
    }

    public String getHtml() {
        return html;
    }

    public String getLink() {
        return link;
    }

    public String getDeep_link() {
        return deep_link;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getAction() {
        return action;
    }

    /**
     * equals is called on the constant, so a null action gives false instead of throwing.
     */
    public boolean isApkAction() {
        return ACTION_APK.equals(action);
    }

    public boolean isGpMarketAction() {
        return ACTION_GP.equals(action);
    }

    /**
     * This check is independent of action, so a "gp" ad with a deep_link is both a market action
     * and a deep-link action.
     */
    public boolean isDeepLinkAction() {
        return deep_link != null && deep_link.length() > 0;
    }

    public boolean isBrowserAction() {
        return ACTION_BROWSER.equals(action);
    }

    public String getAd_btn() {
        return ad_btn;
    }

    public String getDetail_btn() {
        return detail_btn;
    }

    public String getPlatform() {
        return platform;
    }

    public String getApp_bundle() {
        return app_bundle;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public String getApp_size() {
        return app_size;
    }

    public String getApp_category() {
        return app_category;
    }

    public String getAdvertiser_name() {
        return advertiser_name;
    }

    public float getRating() {
        return rating;
    }

    public String getDownload_num() {
        return download_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getIs_silent() {
        return is_silent;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getImp_id() {
        return imp_id;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public String getCreative_id() {
        return creative_id;
    }

    public String getImpressionExtend() {
        return impressionExtend;
    }

    public List<String> getImp_trackers() {
        return imp_trackers;
    }

    public List<String> getClick_trackers() {
        return click_trackers;
    }

    /**
     * One ad of one impression: the impression id, else the creative and request ids.
     */
    public String getUniqueId() {
        // A non-empty impression id wins. Otherwise, with imp_id "" or null, creative_id "c9" and
        // req_id "r1", the result is "c9_r1", and a null part appears as "null".
        if (imp_id != null && imp_id.length() > 0) {
            return imp_id;
        }
        return creative_id + "_" + req_id;
    }
}
