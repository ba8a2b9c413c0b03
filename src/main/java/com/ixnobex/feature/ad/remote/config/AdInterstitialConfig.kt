/*
 * Decides whether interstitial ads may be shown or prepared, using remotely configured show caps
 * and cooldowns plus counters and timestamps kept in AdPreferencesUtils. isCanShow and canPrepare
 * first refresh the cached global limits through updateConfig, then check the global limit before
 * the per-placement one. recodeAdShow, updateSubFre and addClickCount write the counters those
 * checks read, so a show must be recorded for the caps and cooldowns to take effect. Caps can be
 * multiplied when the click-through rate is low, and isSkipAdAction reports when clicks and
 * click-through rate reach configured thresholds.
 */
package com.ixnobex.feature.ad.remote.config

import app.sdk.setup.RemoteConfig
import remoteconfig.api.ConfigItem

import com.ixnobex.feature.ad.remote.config.analytics.AdStaticUtils
import com.ixnobex.feature.ad.remote.config.model.DefaultValue
import com.ixnobex.feature.ad.remote.config.utils.AdDataUtils
import com.ixnobex.feature.ad.remote.config.utils.AdLog
import com.ixnobex.feature.ad.remote.config.utils.AdPreferencesUtils

object AdInterstitialConfig {
    /**
     * Set by updateConfig from the days since CONFIG_FIRST_TIME; it picks the "_new" or "_old"
     * variant of every cap, cooldown and touch setting.
     */
    private var isNewUser = true
    private var defaultValue = DefaultValue.Builder().build()
    /**
     * Zero until the first updateConfig call, so the first check always loads the global limits.
     */
    var lastUpdateTime = 0L
    /**
     * Global cooldown in seconds; it is multiplied by 1000 before it is compared with elapsed
     * milliseconds.
     */
    var configTotalCD = 0
    var configTotalMax = 0

    /**
     * A placement opts out of the global cooldown only when its skip_master_cd value is exactly 1;
     * a missing config counts as 0, so the cooldown applies.
     */
    private fun considerMasterCd(id: String) =
        getRemoteConfig("app_ad_control", id).getInt("skip_master_cd", 0) != 1

    private fun considerMasterMax(id: String) =
        getRemoteConfig("app_ad_control", id).getInt("skip_master_max", 0) != 1


    private fun getPlacementShowCount(id: String): Int {
        // The count is trusted only while its placement's last-show stamp passes isSameData;
        // otherwise it reads as 0, and the stale value stays stored until recodeAdShow overwrites
        // it.
        val count = AdPreferencesUtils.getInt(id + "_count", 0)
        val lastTime = AdPreferencesUtils.getLong(id + "_cd", 0L)
        return if (AdDataUtils.isSameData(lastTime)) count else 0
    }

    private fun getShowCount(): Int {
        val count = AdPreferencesUtils.getInt("total_count")
        // total_count shares the config_cd stamp with the global cooldown, so both are refreshed
        // together by recodeAdShow.
        val lastTime = AdPreferencesUtils.getLong("config_cd")
        return if (AdDataUtils.isSameData(lastTime)) count else 0
    }


    private fun getClickCount(): Int {
        val count = AdPreferencesUtils.getInt("today_click_count")
        // final_click_time anchors the click counter in the same way; it is written only by
        // addClickCount.
        val lastTime = AdPreferencesUtils.getLong("final_click_time")
        return if (AdDataUtils.isSameData(lastTime)) count else 0
    }

    // Multiplies the max count by the configured factor when today's click-through rate is low.
    private fun changeMaxValueIfNeed(id: String, max: Int): Int {
        val ctrConfig = getRemoteConfig("ad_ctr_control", "ad_ctr_to_show_more")
        val maxMulti = ctrConfig.getInt("max_multi", 1)
        if (maxMulti > 1) {
            val lowCtr = ctrConfig.getDouble("low_ctr_value")
            val showCount = getShowCount()
            val clickCount = getClickCount()
            // With no shows recorded, 0 clicks give NaN, which fails the <= test and leaves max
            // unchanged; any clicks give Infinity, which also fails it.
            val ctr = clickCount * 1.0 / showCount
            // Keeps the global check from logging this line on every call.
            if (id != "app_interstitial") {
                AdLog.d("changeMaxValue -> id:$id, showCount: $showCount, clickCount: $clickCount, ctr: $ctr, lowCtrValue: $lowCtr, maxMulti: $maxMulti")
            }
            if (ctr <= lowCtr) {
                val orgMax = max
                // Example: max 5, max_multi 3, 0 clicks in 10 shows gives ctr 0, which is at or
                // below a low_ctr_value of 0.02, so the cap becomes 15.
                val finalMax = orgMax * maxMulti
                AdLog.d("changeMaxValue -> id:$id, origin:$orgMax, result:$finalMax")
                return finalMax
            }
        }
        return max
    }

    private fun isMatchTotalCondition(id: String, source: String?, checkCd: Boolean): Boolean {

        val showCount = getShowCount()
        val max = changeMaxValueIfNeed("app_interstitial", configTotalMax)
        // The global cap is checked before the cooldown, so a capped placement reports master_max
        // even if the cooldown would also block it.
        if (considerMasterMax(id) && showCount >= max) {
            // Block events are reported only when a caller names a source; logging happens either
            // way.
            if (!source.isNullOrEmpty()) {
                AdStaticUtils.report(source, "block", id, "master_max")
            }
            AdLog.d("master_max block -> config:$max, current: $showCount")
            return false
        }
        if (checkCd && considerMasterCd(id)) {
            val lastShowTime = AdPreferencesUtils.getLong("config_cd")
            val diff = System.currentTimeMillis() - lastShowTime
            if (diff < configTotalCD * 1000) {
                if (!source.isNullOrEmpty()) {
                    AdStaticUtils.report(source, "block", id, "master_cd")
                }
                AdLog.d("master_cd block -> configCd:${configTotalCD}, lastShow:${AdDataUtils.formatTime(lastShowTime)}")
                return false
            }
        }
        return true
    }

    private fun isMatchSubCondition(id: String, source: String?, checkCd: Boolean, countTouch: Boolean = false): Boolean {
        val config = getRemoteConfig("app_ad_control", id)
        val showCount = getPlacementShowCount(id)
        // Falls back to defaultValue.subMax when the placement's config lacks the key or hasn't
        // been fetched.
        val max = changeMaxValueIfNeed(id, config.getInt(if (isNewUser) "max_new" else "max_old", defaultValue.subMax))
        if (showCount >= max) {
            if (!source.isNullOrEmpty()) {
                AdStaticUtils.report(source, "block", id, "sub_max")
            }
            AdLog.d("sub_max block -> config:$max, current: $showCount")
            return false
        }

        if (checkCd) {
            val lastShowTime = AdPreferencesUtils.getLong(id + "_cd", 0L)
            var touchCount = AdPreferencesUtils.getInt(id + "_touch", 0)
            // Counts the current touch without storing it; only updateSubFre saves touches.
            if (countTouch) touchCount++
            val conCd = config.getInt(if (isNewUser) "cd_new" else "cd_old", defaultValue.subCD)
            val conFre = config.getInt(if (isNewUser) "fre_new" else "fre_old", defaultValue.subFre)
            val diffTime = System.currentTimeMillis() - lastShowTime
            // The placement is blocked only while both limits hold. Example: cd 30s, fre 3, 10s
            // since the last show and 2 stored touches plus this touch gives 3, which is not below
            // 3, so the ad may show early.
            if (diffTime < conCd * 1000 && touchCount < conFre) {
                if (!source.isNullOrEmpty()) {
                    AdStaticUtils.report(source, "block", id, "sub_cd")
                }
                AdLog.d("sub_cd block -> configCd:$conCd, lastShow:${AdDataUtils.formatTime(lastShowTime)}, configFre:$conFre, touchCount:$touchCount")
                return false
            }
        }
        return true
    }


    private fun updateConfig() {
        // Limits are reloaded at most once while lastUpdateTime passes isSameData, so remote
        // changes apply only after that check fails.
        if (AdDataUtils.isSameData(lastUpdateTime)) return
        lastUpdateTime = System.currentTimeMillis()
        val dayInterval = AdDataUtils.getDataInterval(AdPreferencesUtils.getLong("CONFIG_FIRST_TIME"))
        val duration = getRemoteConfig("app_ad_control", "is_new_duration").getInt("day", 1)
        // Example: with the default duration of 1, a day interval of 0 marks a new user and 1 or
        // more marks an old one. This overwrites any value given to setNewUser.
        isNewUser = dayInterval < duration
        val config = getRemoteConfig("app_ad_control", "app_interstitial")
        configTotalMax = config.getInt(if (isNewUser) "max_new" else "max_old", defaultValue.totalMax)
        configTotalCD = config.getInt(if (isNewUser) "cd_new" else "cd_old", defaultValue.totalCD)
        AdLog.d("updateConfig -> isNewUser:$isNewUser, totalMax:${configTotalMax}, totalCD:$configTotalCD")
    }

    /**
     * Unlike isMatchTotalCondition, this ignores skip_master_max and the cooldown and compares
     * only against the possibly multiplied global cap.
     */
    fun isMoreThanMaxCount(): Boolean {
        updateConfig()
        val showCount = getShowCount()
        val max = changeMaxValueIfNeed("app_interstitial", configTotalMax)
        AdLog.d("isMoreThanMaxCount -> configMax: $max, showCount: $showCount")
        return showCount >= max
    }


    /**
     * Reads each counter through its getter before incrementing, so a counter that no longer
     * passes isSameData restarts at 1; the touch counter is reset so the sub-cooldown applies
     * fully again.
     */
    fun recodeAdShow(placementId: String) {
        val totalCount = getShowCount() + 1
        AdPreferencesUtils.putInt("total_count", totalCount)
        val idCount = getPlacementShowCount(placementId) + 1
        AdPreferencesUtils.putInt(placementId + "_count", idCount)
        AdPreferencesUtils.putInt(placementId + "_touch", 0)
        val curTime = System.currentTimeMillis()
        // Both stamps are set to the same instant, which starts the per-placement and global
        // cooldowns together and anchors both counters.
        AdPreferencesUtils.putLong(placementId + "_cd", curTime)
        AdPreferencesUtils.putLong("config_cd", curTime)
        AdLog.d("recodeAdShow -> $placementId  totalCount:$totalCount, subCount:$idCount")
    }

    fun getDefaultFillOrder(): List<String> {
        val order = getRemoteConfig("ad_placement_control", "ad_default_fillorder").getString("order")
        return if (order.isNotEmpty()) {
            // Entries are trimmed, so "a, b" yields ["a","b"]; an empty setting yields an empty
            // list.
            order.split(",").map { it.trim() }
        } else emptyList()
    }

    fun getDefaultPlacement(): String {
        return getRemoteConfig("ad_placement_control", "ad_default_placement").getString("placement")
    }

    fun isReplaceWithDefault(placementId: String): Boolean {
        val config = getRemoteConfig("app_ad_control", placementId)
        val isDefault = config.getBoolean("is_default")
        return isDefault
    }

    fun updateSubFre(placementId: String) {
        var touchCount = AdPreferencesUtils.getInt(placementId + "_touch", 0)
        // Adds one stored touch; enough touches let isMatchSubCondition ignore the remaining
        // cooldown.
        AdPreferencesUtils.putInt(placementId + "_touch", ++touchCount)
    }

    fun addClickCount() {
        val count = getClickCount() + 1
        // Read only for logging; the old stamp is then replaced by the current time.
        val lastTime = AdPreferencesUtils.getLong("final_click_time")
        AdLog.d("addClickCount -> click count: $count, lastTime: ${AdDataUtils.formatTime(lastTime)}")
        AdPreferencesUtils.putInt("today_click_count", count)
        AdPreferencesUtils.putLong("final_click_time", System.currentTimeMillis())
    }

    fun isSkipAdAction(): Boolean {
        val config = getRemoteConfig("ad_ctr_control", "ad_ctr_control_value")
        val configClick = config.getInt("clicks")
        // A clicks setting of 0, including an unfetched config, turns the check off.
        if (configClick == 0) return false
        val configCtr = config.getDouble("ctr")
        val showCount = getShowCount()
        val clickCount = getClickCount()
        // Computed in Float; with no recorded shows, any clicks give Infinity, which meets any ctr
        // threshold once the click count is reached.
        val ctr = clickCount * 1f / showCount
        if (clickCount >= configClick && ctr >= configCtr) {
            AdLog.d("showCount: $showCount, clickCount: $clickCount, ctr: $ctr, configClick: $configClick, configCtr: $configCtr")
            return true
        }
        return false
    }

    fun getDefaultValue(): DefaultValue {
        return defaultValue
    }


    fun setNewUser(isNew: Boolean) {
        // Lasts only until updateConfig next reloads the limits.
        this.isNewUser = isNew
    }

    /**
     * isAfterClick counts the current tap as a touch, which can lift the per-placement cooldown
     * one touch early.
     */
    fun isCanShow(placementId: String, source: String? = null, isAfterClick: Boolean = false): Boolean {
        updateConfig()
        return isMatchTotalCondition(placementId, source, true)
                && isMatchSubCondition(placementId, source, true, isAfterClick)
    }

    /**
     * Checks only the global and per-placement caps and skips both cooldowns, so an ad can be
     * prepared while a cooldown is still running.
     */
    fun canPrepare(placementId: String, source: String? = null): Boolean {
        updateConfig()
        return isMatchTotalCondition(placementId, source, false)
                && isMatchSubCondition(placementId, source, false)
    }

    fun isNewUser() = isNewUser

    fun setDefaultValue(defaultValue: DefaultValue) {
        this.defaultValue = defaultValue
    }

    private fun getRemoteConfig(section: String, key: String): ConfigWrapper {
        // A new wrapper is built on every call, so each read gets the current RemoteConfig item.
        return ConfigWrapper(RemoteConfig.item(section, key))
    }

    /**
     * A function of the remote config; with none (not fetched yet), every value is its default.
     */
    class ConfigWrapper(val config: ConfigItem?) {
        fun getInt(key: String, defaultValue: Int = 0): Int {
            return config?.getInt(key, defaultValue) ?: defaultValue
        }

        fun getDouble(key: String, defaultValue: Double = 0.0): Double {
            // The value is read as a string and parsed, so a missing or non-numeric value returns
            // the default.
            return config?.getString(key, "")?.toDoubleOrNull() ?: defaultValue
        }

        fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
            return config?.getBoolean(key, defaultValue) ?: defaultValue
        }

        fun getString(key: String, defaultValue: String = ""): String {
            return config?.getString(key, defaultValue) ?: defaultValue
        }
    }
}
