package com.prinerel.respository.ad

import app.network.api.AdApi
import app.util2.LogUtils
import com.prinerel.http.request.requestClient
import com.prinerel.model.ad.AdLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.response.ApiResponse

/**
 * Fetches the current ad download link of an app (its ad server link and trackers) and hands it
 * over on the main thread; a failed fetch hands over nothing.
 */
class AdLinkRepository {

    fun interface Callback {
        fun onAdLink(adLink: AdLink)
    }

    private val api by lazy { requestClient.create(AdApi::class.java) }

    fun fetchAdLink(bundle: String, callback: Callback) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response: ApiResponse<AdLink>? = api.fetchAdInfo(bundle)
                response?.data?.let { callback.onAdLink(it) }
            } catch (e: Throwable) {
                LogUtils.logVerbose("AdLinkRepository", e)
            }
        }
    }
}
