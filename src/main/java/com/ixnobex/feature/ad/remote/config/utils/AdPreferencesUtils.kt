/*
 * Gives typed read and write access to the SharedPreferences file named by ADSHARE, which
 * SharedPrefsProvider supplies for the application context.
 */
package com.ixnobex.feature.ad.remote.config.utils

import android.content.SharedPreferences

import app.core.ContextHolder
import app.base.util.common.prefs.SharedPrefsProvider

/**
 * SharedPreferences 工具类
 */
object AdPreferencesUtils {

    const val ADSHARE = "ad_interstitial_share"

    /**
     * The getter runs on each access, so every put or get looks up the preferences again instead
     * of holding one instance.
     */
    private val sharedPreferences: SharedPreferences
        get() = SharedPrefsProvider.getPreferences(ContextHolder.appContext, ADSHARE)

    /**
     * The apply call updates memory at once and writes to disk in the background, so a failed disk
     * write is not reported to the caller.
     */
    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun putString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun getLong(key: String, defaultValue: Long = 0): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    fun getString(key: String, defaultValue: String): String {
        // If the platform call yields null, an empty string is returned, not defaultValue.
        return sharedPreferences.getString(key, defaultValue) ?: ""
    }
}
