/*
 * Declares a suspending CoroutineScope extension whose body is empty, so calling it returns
 * immediately.
 */
package com.prinerel.viewmodel.home

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.doSilentDownloadRoutine() {
}
