/*
 * Builds the feedback URL by collecting app, device, channel, network and region values into query
 * parameters and appending them to FEEDBACK_URL through UrlBuilder. getFeedbackUrl takes the
 * common parameters from the application context, lets the caller's map override them, and then
 * builds the URL.
 */
package com.mobile.indiapp.bean;

import android.content.Context;

import app.storage.prefs.SystemInfo;
import app.util2.ChannelUtils;
import app.util2.NetworkUtils;
import app.util2.UrlBuilder;
import app.util2.DisplayUtil;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.Map;

public class FeedbackManager {

    public static final String TAG = "FeedbackManager";
    /**
     * Sent unchanged as the uc_param_str parameter on every feedback URL.
     */
    public static final String UC_PARAM_STR = "einibicppfmivefrlantcunwsssvjbktchnnsnddds";
    /**
     * 反馈网址
     */
    public static final String FEEDBACK_URL = "https://www.appstore.example/helpcenter/index.html";
    /**
     * 印尼渠道
     */
    public static final String INDONESIA_INSTANCE = "android_9apps_id";
    /**
     * 印度渠道
     */
    public static final String INDIA_INSTANCE = "nineapps_client";
    /**
     * 调试地址
     */
    public static final String FEEDBACK_TEST_URL = "http://203.0.113.100:7001/h5/unity-feedback?code=9lgcnl";


    /**
     * Returns a new mutable HashMap on each call, so callers may add to it. The bi and ch keys
     * both carry the same channel id. The region check picks the instance and language together:
     * the Indonesian region gets INDONESIA_INSTANCE with "id-id", and every other region gets
     * INDIA_INSTANCE with "en-in".
     */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("uc_param_str", UC_PARAM_STR);
        //应用版本号
        params.put("ve", SystemInfo.getVersionName(context));
        //用户机型
        params.put("mi", SystemInfo.getDeviceModel());
        //渠道号
        params.put("bi", ChannelUtils.getBid());
        //渠道信息
        params.put("ch", ChannelUtils.getBid());
        //网络情况
        params.put("nt", getNetworkValue(context));
        //分辨率大小
        params.put("ss", DisplayUtil.getScreenSize(context));
        //设备CPU类型
        params.put("cu", SystemInfo.getCpuAbi());
        //运营商网络
        params.put("nw", NetworkUtils.getNetworkType(context));
        params.put("pf", "145");
        if (SystemInfo.isIndonesianRegion(context)) {
            //广告区信息
            params.put("instance", INDONESIA_INSTANCE);
            //语言
            params.put("la", "id-id");
        } else {
            //广告区信息
            params.put("instance", INDIA_INSTANCE);
            //语言
            params.put("la", "en-in");
        }
        return params;
    }

    /**
     * Same as getFeedbackUrl(null), so the URL carries only the common parameters.
     */
    public static String getFeedbackUrl() {
        return getFeedbackUrl(null);
    }

    /**
     * 3G/4G:1，wifi:2，2G:0，其他:99
     *
     * @param context Context
     */
    public static String getNetworkValue(Context context) {
        // The matches are exact and case-sensitive. The literal sits on the left, so a null type
        // falls through to "99", and so does "WIFI" written in capitals.
        String networkType = NetworkUtils.getNetworkType(context);
        if ("3G".equals(networkType) || "4G".equals(networkType)) {
            return "1";
        } else if ("wifi".equals(networkType)) {
            return "2";
        } else if ("2G".equals(networkType)) {
            return "0";
        } else {
            return "99";
        }
    }


    /**
     * putAll runs after the common parameters are built, so a caller key such as "la" replaces the
     * common value. A null or empty map leaves the common parameters as they are.
     */
    public static String getFeedbackUrl(Map<String, String> params) {
        Context context = NineAppsApplication.getContext();
        Map<String, String> map = getCommonParams(context);
        if (params != null && !params.isEmpty()) {
            //合并
            map.putAll(params);
        }
        return UrlBuilder.buildUrl(FEEDBACK_URL, map);
    }
}
