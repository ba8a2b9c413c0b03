/*
 * Keeps per-ad-id remote configs parsed from one JSON object and starts popup ad requests after
 * each parse. parseConfig clears the cache, then decodes each non-empty property value with Gson
 * under its property name. Readers use getConfig and getConfigValue, which give null and 0 for
 * unknown ids. showPopupAds runs after a successful or failed parse, but not after empty input.
 */
package com.prinerel.ad.remoteconfig

import android.text.TextUtils
import app.ad.defaults.DefaultAdConfigKt
import app.ad.popup.AdConfigKeys
import app.ad.popup.requestMissingTypes
import app.ad.popup.takeAd
import app.storage.prefs.SystemInfo
import app.update.PortalConfigManager
import app.util2.LogUtils
import app.util2.PrefsStore
import com.google.gson.Gson
import com.mobile.indiapp.common.NineAppsApplication
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object AdRemoteConfigManager {
    val TAG = javaClass.name
    /**
     * Keyed by the top-level property names of the last parsed JSON.
     */
    val configCache = ConcurrentHashMap<String, AdRemoteConfig>()

    private val mDefaultConfig by lazy { DefaultAdConfigKt.createDefaultAdConfig() }

    fun getConfig(adId: String): AdRemoteConfig? {
        return configCache[adId]
    }

    fun parseConfig(jsonString: String) {
        LogUtils.logInfo(jsonString)
        // Empty input returns before clearing, so the previous configs stay and no popups are
        // requested.
        if (TextUtils.isEmpty(jsonString)) {
            LogUtils.logError(TAG, "fetch ad remote config fail. config is empty")
            return
        }
        try {
            // Cleared first, so an exception midway leaves only the entries decoded before it.
            configCache.clear()
            val gson = Gson()
            val jsonObj = JSONObject(jsonString)
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val adId = keys.next()
                // Properties whose value reads as an empty string get no entry.
                if (TextUtils.isEmpty(jsonObj.optString(adId))) {
                    continue
                }
                val config = gson.fromJson(jsonObj.optString(adId), AdRemoteConfig::class.java)
                configCache[adId] = config
            }
        } catch (e: Exception) {
            LogUtils.logInfo("Parse ad config fail.", e)
        }
        showPopupAds()
    }

    fun showPopupAds() {
        // Primary ids are requested before secondary ones, then the recommend popup, then the two
        // named popups.
        for (adId in AdConfigKeys.primaryAdIds) {
            requestMissingTypes(adId, "", "", null)
        }
        for (adId in AdConfigKeys.secondaryAdIds) {
            requestMissingTypes(adId, "", "", null)
        }
        showRecommendAd()
        takeAd("9Apps_exit_popup_ads")
        takeAd("9Apps_add_popup_ad")
    }

    /**
     * Returns 0 when no config is stored for adId.
     */
    fun getConfigValue(adId: String, index: Int): Int {
        val config = getConfig(adId)
        if (config != null) {
            return config.getCount(index)
        }
        return 0
    }

    fun showRecommendAd() {
        val needRecommendApp = PrefsStore.getBooleanOrFalse(NineAppsApplication.getInstance(), "key_recommend_app")
        val config = PortalConfigManager.getInstance().getConfig()
        // A missing portal config counts as 0, which blocks the must-have branch below.
        val mustHaveShowVersion = config?.mustHaveShowVersion ?: 0
        if (needRecommendApp) {
            val appVersionCode = PrefsStore.getIntOrMinusOne(NineAppsApplication.getInstance(), "key_app_version_code")
            // A stored code of 0, or an installed version above the stored one (say 120 against
            // 110), triggers the request.
            if (appVersionCode == 0 || SystemInfo.getVersionCode(NineAppsApplication.getInstance()) > appVersionCode) {
                requestMissingTypes("recommand_popup_ads", "", "", null)
            } else {
                val mustHaveVersionCode = PrefsStore.getInt(NineAppsApplication.getInstance(), "key_must_have_version_code", 0)
                // All three must hold: stored 5 and portal 7 requests, while a portal value of 0
                // or a stored value of 0 does not.
                if (mustHaveVersionCode != 0 && mustHaveVersionCode < mustHaveShowVersion && mustHaveShowVersion != 0) {
                    requestMissingTypes("recommand_popup_ads", "", "", null)
                }
            }
        } else {
            requestMissingTypes("recommand_popup_ads", "", "", null)
        }
    }
}
