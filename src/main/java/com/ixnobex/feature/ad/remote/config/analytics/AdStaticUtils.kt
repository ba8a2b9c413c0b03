/*
 * Builds and sends analytics events for the prepare, show and click steps of interstitial ads.
 * Each log method funnels into report, which writes a debug line, creates an event from
 * EventFactory keyed by the action code and adds status, type and duration only when they are
 * non-null. Prepare events are sent with sendWithLevel(5), and all others with plain send.
 */
package com.ixnobex.feature.ad.remote.config.analytics

import statlib.client.core.event.factory.EventFactory
import com.ixnobex.feature.ad.remote.config.utils.AdLog

object AdStaticUtils {

    const val TAG = "InterstitialStatic"

    const val ACTION_PREPARE = "ad_interstitial_prepare"
    const val ACTION_SHOW = "ad_interstitial_show"
    const val ACTION_CLICK = "ad_interstitial_click"

    /**
     * Whether an interstitial was clicked since the app started.
     */
    var hasClickThisSession = false

    fun logLoad(
        result: String,
        from: String,
        status: String? = null,
        startTime: Long = 0,
    ) {
        // Only a positive startTime adds a duration; zero or a negative value sends the event
        // without one.
        if (startTime > 0) {
            // Elapsed time rounded down to 100 ms
            val time = (System.currentTimeMillis() - startTime) / 100 * 100
            report(ACTION_PREPARE, result, from, status, null, time.toString())
        } else {
            report(ACTION_PREPARE, result, from, status, null, null)
        }
    }

    fun logShow(
        result: String,
        from: String,
        status: String? = null,
        type: String? = null,
    ) {
        report(ACTION_SHOW, result, from, status, type, null)
    }

    fun logClick(result: String, from: String) {
        report(ACTION_CLICK, result, from)
    }

    fun report(
        code: String,
        result: String,
        from: String,
        status: String? = null,
        type: String? = null,
        time: String? = null,
    ) {
        AdLog.d("code: $code, result: $result, from: $from, status: $status, type: $type, time: $time", TAG)
        val builder = EventFactory.create(code)
        builder.put("result", result)
        builder.put("from", from)
        status?.let { builder.put("status", it) }
        type?.let { builder.put("type", it) }
        time?.let { builder.put("duration", it) }

        if (code == ACTION_PREPARE) {
            builder.sendWithLevel(5)
        } else {
            builder.send()
        }
    }

}
