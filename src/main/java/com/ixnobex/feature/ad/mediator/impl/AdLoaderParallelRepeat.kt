/*
 * Runs one loader task from a start index, naming it by its one-based number.
 */
package com.ixnobex.feature.ad.mediator.impl

import kotlinx.coroutines.CoroutineScope

suspend fun AdLoaderParallel.loadAdRepeatTask(index: Int, coroutineScope: CoroutineScope, list: List<*>) {
    val taskName = "task${index + 1}"
    loadTask(index, taskName)
}
