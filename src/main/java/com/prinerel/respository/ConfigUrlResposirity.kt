package com.prinerel.respository

import app.net.BaseRequest
import app.net.CacheRequest
import app.util2.PrefsStore
import com.mobile.indiapp.common.NineAppsApplication
import okhttp3.Response

/**
 * Fetches the backup host lists ({"api": [...], "log": [...]}) and keeps them under
 * "key_config_url", where HostResolver looks for a host to fall back on.
 */
fun fetchUrls() {
    val builder = CacheRequest.Builder<String>()
    builder.setMd5("/config.get")
    builder.setHeaders(hashMapOf("keys" to "configUrl"))
    builder.setCallback(object : BaseRequest.Callback<String> {
        override fun onResponseSuccess(configUrlJson: String?, requestId: Any?, fromCache: Boolean) {
            if (!configUrlJson.isNullOrEmpty()) {
                PrefsStore.putStringInAppPrefs(NineAppsApplication.getInstance(), "key_config_url", configUrlJson)
            }
        }

        override fun onResponseFailure(exception: Exception?, requestId: Any?) {
        }
    })
    ConfigUrlRequest(builder).send()
}

class ConfigUrlRequest(builder: CacheRequest.Builder<String>) : CacheRequest<String>(builder) {
    override fun parseResponse(response: Response?, text: String?): String? =
        parseJson(text)?.asJsonObject?.getAsJsonObject("data")?.getAsJsonObject("configUrl")?.toString()
}
