/*
 * Serializable failure with code and message; isRefresh defaults to true.
 */
package com.prinerel.model

import java.io.Serializable

data class RequestFailure(
    var code: Int, var errMsg: String, var isRefresh: Boolean = true) : Serializable
