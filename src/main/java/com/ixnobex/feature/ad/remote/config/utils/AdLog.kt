/*
 * Wraps android.util.Log so that output appears only while the mutable DEBUG flag is true; d falls
 * back to TAG when no tag is given.
 */
package com.ixnobex.feature.ad.remote.config.utils

import android.util.Log

object AdLog {

    const val TAG = "InterstitialAd"

    var DEBUG = false

    fun d(content: String, tag: String? = null) {
        if (DEBUG) {
            Log.d(tag ?: TAG, content)
        }
    }

    @JvmStatic
    fun i(tag: String, content: String) {
        if (DEBUG) {
            Log.i(tag, content)
        }
    }

    @JvmStatic
    fun e(tag: String, content: String) {
        if (DEBUG) {
            Log.e(tag, content)
        }
    }

}
