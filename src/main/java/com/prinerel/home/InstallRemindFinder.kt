package com.prinerel.home

import app.download.manager.DownloadManager2
import app.install.remind.InstallRemindRecord
import app.util2.AppUtils
import app.util2.LogUtils
import app.util2.PrefsStore
import com.mobile.indiapp.download.core.DownloadTaskInfo
import com.prinerel.model.home.InstallRemindInfo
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
            PrefsStore.putLongInAppPrefs(NineAppsApplication.getInstance(), "key_last_install_remind", System.currentTimeMillis())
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

/**
 * Finds the apps that were downloaded but are not installed, and how to remind of them: 1 a countdown for the
 * latest one finished within the last ten minutes (once a package), 2 a single reminder for one not reminded of
 * yet, 3 the timed reminder of up to all of them, at most once a day. Reads the database: call off the main thread.
 */
object InstallRemindFinder {

    private const val COUNTDOWN_WINDOW = 10 * 60 * 1000L
    private const val TIMING_INTERVAL = 24 * 60 * 60 * 1000L

    fun find(): InstallRemindInfo {
        val context = NineAppsApplication.getInstance()
        val tasks = DownloadManager2.getInstance().getDownloadTasks().values
            .filter { it.resType == 0 && it.isCompleted && !it.packageName.isNullOrEmpty()
                    && !AppUtils.isPackageInstalled(context, it.packageName) }
            .sortedByDescending { it.completeTime }
        if (tasks.isEmpty()) {
            return InstallRemindInfo(emptyList(), 0)
        }
        val records = getDatabase().installRemindDao().findByPackages(tasks.map { it.packageName })
            .associateBy { it.packageName }
        val now = System.currentTimeMillis()
        val latest: DownloadTaskInfo = tasks[0]
        if (now - latest.completeTime < COUNTDOWN_WINDOW && records[latest.packageName]?.countDown != true) {
            return InstallRemindInfo(listOf(latest), 1)
        }
        val single = tasks.firstOrNull { records[it.packageName]?.singleRemind != true }
        if (single != null) {
            return InstallRemindInfo(listOf(single), 2)
        }
        if (now - PrefsStore.getLong(context, "key_last_install_remind") >= TIMING_INTERVAL) {
            return InstallRemindInfo(tasks, 3)
        }
        return InstallRemindInfo(emptyList(), 0)
    }
}
