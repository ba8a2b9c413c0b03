/*
 * Links config fetching across processes through content URIs under the app's RemoteConfigProvider
 * authority and a shared cache file. init stores the setting, chooses the cache file and registers
 * one UpdateObserver for the success, fail and reset URIs. It must come before any URI is built. A
 * process that calls start fetches locally, so its requestFetchUpdate calls the presenter
 * directly. Other processes instead insert into the fetch URI. saveUpdate writes fetched data to
 * the cache file and then posts a success notice. An observer receiving that notice with
 * selfChange false reads the file and hands it to the presenter.
 */
package com.ixnobex.feature.remoteconfig.ipc

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import app.config.value.ConfigUtils
import app.config.value.FetchScheduler
import app.common.base.core.utils.thread.TaskExecutor
import statlib.client.core.event.factory.EventFactory
import app.logging.AppLogger
import com.ixnobex.feature.remoteconfig.ConfigPresenter
import remoteconfig.api.ConfigSetting
import java.io.File

internal object IPCHelper {

    /**
     * This context builds every URI and reaches the content resolver, and the suppression covers
     * keeping it in a static object.
     */
    @SuppressLint("StaticFieldLeak")
    private var setting: ConfigSetting? = null
    private var initialized = false
    private var cacheFile: File? = null
    /**
     * Each URI is built on first access and then fixed, so the first access must come after init.
     */
    private val fetchUpdateUriDelegate: Lazy<Uri> = lazy { buildUri("fetch_update") }
    private val fetchUpdateUri: Uri
        get() = fetchUpdateUriDelegate.value

    private val updateSuccUriDelegate: Lazy<Uri> = lazy { buildUri("update_succ") }
    private val updateSuccUri: Uri
        get() = updateSuccUriDelegate.value

    private val updateFailUriDelegate: Lazy<Uri> = lazy { buildUri("update_fail") }
    private val updateFailUri: Uri
        get() = updateFailUriDelegate.value

    private val resetConfigUriDelegate: Lazy<Uri> = lazy { buildUri("reset_config") }
    private val resetConfigUri: Uri
        get() = resetConfigUriDelegate.value

    private var updater: FetchScheduler? = null
    /**
     * Callbacks arrive on the main handler. The same instance is registered for three URIs and is
     * named as the source of outgoing notices.
     */
    private val observer = UpdateObserver(ConfigUtils.getMainHandler())

    private fun buildUri(path: String): Uri {
        if (setting?.context == null) {
            ConfigUtils.assertCondition(true, "please call init first!")
        }
        return Uri.parse(
            "content://${setting!!.context!!.packageName}.RemoteConfigProvider/$path"
        )
    }

    private fun createCacheFile(context: Context): File {
        // Falls back to internal filesDir when external storage throws or returns null.
        val dir = try {
            context.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: context.filesDir
        val folder = File(dir, "config")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return File(folder, "conf_ipc_update_cache")
    }

    fun init(setting: ConfigSetting) {
        // These assignments run before the repeat check, so a second call still replaces setting
        // and cacheFile before it throws.
        this.setting = setting
        cacheFile = createCacheFile(setting.context)
        if (initialized) {
            throw RuntimeException("Can't init IPCHelper again!")
        } else {
            initialized = true
            setting.context.contentResolver.registerContentObserver(
                updateSuccUri,
                true, observer
            )
            setting.context.contentResolver.registerContentObserver(
                updateFailUri,
                true, observer
            )
            setting.context.contentResolver.registerContentObserver(
                resetConfigUri,
                true, observer
            )
            // schedule fetching if start() already created the updater
            updater?.schedule(setting.fetchIntervalSeconds)
        }
    }

    private var started: Boolean = false
    private var localMode: Boolean = false

    // Fetches in this process; later fetch requests go straight to the presenter
    fun start() {
        if (started) return
        started = true
        // From here on requestFetchUpdate skips IPC.
        localMode = true
        updater = FetchScheduler()
        // If init has not run yet, the updater is scheduled later from init.
        setting?.run {
            updater?.schedule(fetchIntervalSeconds)
        }
    }

    class NotifySuccessTask(private val context: Context) : Runnable {
        override fun run() {
            // Passing observer marks it as the source of the change.
            context.contentResolver.notifyChange(updateSuccUri, observer)
        }
    }

    class NotifyFailTask(private val context: Context) : Runnable {
        override fun run() {
            context.contentResolver.notifyChange(updateFailUri, observer)
        }
    }

    class UpdateObserver(handler: Handler?) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // Self-originated notices are ignored so a process does not reload its own write.
            if (!selfChange) {
                AppLogger.debug("config", "uri = $uri selfChange = $selfChange")
                when (uri) {
                    updateSuccUri -> {
                        // Reading the file runs through TaskExecutor instead of the main-thread
                        // callback.
                        TaskExecutor.execute(LoadCacheTask)
                    }
                    updateFailUri -> ConfigPresenter.instance.onUpdateFail()
                    resetConfigUri -> ConfigPresenter.instance.onResetConfig()
                }
            }
        }

        object LoadCacheTask : Runnable {
            override fun run() {
                // Nothing is applied when cacheFile is unset or no text is read.
                val rawUpdateData: String? = cacheFile?.let { ConfigUtils.readText(it) }

                rawUpdateData?.let { ConfigPresenter.instance.applyUpdate(it) }
            }
        }
    }

    fun requestFetchUpdate() {
        if (localMode) {
            ConfigPresenter.instance.fetchUpdate()
        } else {
            setting?.context?.run {
                try {
                    contentResolver.insert(fetchUpdateUri, ContentValues())
                } catch (e: Exception) {
                    // A failed insert is reported as an event, and a delete on the same URI is
                    // then tried, with its own failure also reported.
                    EventFactory.create("config_ipc_exception").apply {
                        this.put("item_type", "ipc_insert")
                        this.put("reason", e.toString())
                    }.send()
                    try {
                        contentResolver.delete(fetchUpdateUri, null, null)
                    } catch (e: Exception) {
                        EventFactory.create("config_ipc_exception").apply {
                            this.put("item_type", "ipc_delete")
                            this.put("reason", e.toString())
                        }.send()
                    }
                }
            }
        }
    }

    /**
     * Writing before notifying ensures receivers read the new data.
     */
    fun saveUpdate(data: String) {
        cacheFile?.run {
            ConfigUtils.writeText(data, this)
        }
        setting?.context?.apply {
            TaskExecutor.executeOnMain(NotifySuccessTask(this))
        }
    }

    /**
     * Sends the success notice without writing, so receivers reload whatever the cache file
     * already holds.
     */
    fun notifyUpdateSuccess() {
        setting?.context?.apply {
            TaskExecutor.executeOnMain(NotifySuccessTask(this))
        }
    }
}
