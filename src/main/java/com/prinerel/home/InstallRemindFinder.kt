package com.prinerel.home

import app.install.remind.InstallRemindRecord
import app.util2.LogUtils
import app.util2.PrefsStore
import com.prinerel.database.getDatabase
import com.mobile.indiapp.common.NineAppsApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * showType 3 only stamps the global last-remind time in prefs and never touches a per-package
 * record.
 */
suspend fun insertOrUpdate(packageName: String, showType: Int) {
    LogUtils.logVerbose("update record showType $showType")
    withContext(Dispatchers.IO) {
        if (showType == 3) {
            PrefsStore.putLong2(NineAppsApplication.g(), "key_last_install_remind", System.currentTimeMillis())
        } else {
            val database = getDatabase()
            val dao = database.installRemindDao()
            // Unknown types still insert the found or new record, unchanged.
            val record = dao.findByPackage(packageName) ?: InstallRemindRecord(packageName)
            when (showType) {
                1 -> record.countDown = true
                2 -> {
                    record.singleRemind = true
                    record.lastRemindTime = System.currentTimeMillis()
                }
                else -> {}
            }
            // The same call both creates and updates the record.
            dao.insert(record)
        }
    }
}
