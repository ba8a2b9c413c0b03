/*
 * Pairs download tasks with a remind type.
 */
package com.prinerel.model.home

import com.mobile.indiapp.download.core.DownloadTaskInfo

data class InstallRemindInfo(
    val infoList: List<DownloadTaskInfo>,
    val remindType: Int) {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("type: $remindType")
        // Each entry is appended with no separator after the type, for example "type: 2app: title
        // X".
        infoList.forEach {
            sb.append("app: title ${it.showName}")
        }
        return sb.toString()
    }

}
