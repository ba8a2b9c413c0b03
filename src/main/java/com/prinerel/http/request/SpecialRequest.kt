/*
 * Shared API request builder, and a wrapper that turns any error thrown by a request into a
 * failure response.
 */
package com.prinerel.http.request

import app.network.interceptor.NetworkErrorInterceptor
import app.net.host.HostUrls
import app.net.RequestBuilder
import app.util2.LogUtils
import com.prinerel.net.ResponseEntity

val requestClient = RequestBuilder(HostUrls.getApiBaseUrl()).apply {
    addInterceptor(NetworkErrorInterceptor())
}

suspend fun <T> safeRequest(block: suspend () -> ResponseEntity<T>): ResponseEntity<T> {
    return try {
        block.invoke()
    } catch (e: Throwable) {
        LogUtils.logVerbose("handleRequest", e)
        // Callers check the returned entity instead of catching exceptions.
        ResponseEntity.failure()
    }
}
