package com.ixnobex.feature.remoteconfig

import app.config.value.ConfigUtils
import app.config.value.RemoteConfigRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper
import com.ixnobex.feature.remoteconfig.ipc.IPCHelper
import remoteconfig.api.ConfigItem
import remoteconfig.api.ConfigSetting
import remoteconfig.api.FetchListener
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the remote config: sections of functions, each function a JSON object of values. A fetch
 * posts the update time of every section held ("section_utimes"); the server answers with the
 * changed sections, {"section": {"utime": N, "functions": {"function": {...}}}}, which replace
 * the held ones and are kept in a file so they survive a restart.
 */
class ConfigPresenter private constructor() {

    private val sections = HashMap<String, JsonObject>()
    private val listeners = CopyOnWriteArrayList<FetchListener>()
    private var storeFile: File? = null

    fun load(setting: ConfigSetting) {
        val folder = File(setting.context.filesDir, "config")
        folder.mkdirs()
        storeFile = File(folder, "conf_store")
        try {
            ConfigUtils.readText(storeFile)?.let { merge(it) }
        } catch (e: Exception) {
            storeFile?.delete()
        }
    }

    @Synchronized
    private fun merge(raw: String): Boolean {
        val update = JsonParser.parseString(raw)
        if (!update.isJsonObject) return false
        for ((key, value) in update.asJsonObject.entrySet()) {
            if (value.isJsonObject) sections[key] = value.asJsonObject
        }
        return true
    }

    @Synchronized
    private fun snapshot(): String {
        val all = JsonObject()
        for ((key, value) in sections) all.add(key, value)
        return all.toString()
    }

    @Synchronized
    fun sectionUpdateTimes(): String {
        val times = JsonObject()
        for ((key, value) in sections) {
            times.addProperty(key, if (value.has("utime")) value.get("utime").asLong else 0L)
        }
        return times.toString()
    }

    @Synchronized
    fun getConfigItem(sectionKey: String, functionKey: String): ConfigItem? {
        // a section not fetched yet gives an item of defaults (Function falls back on missing JSON)
        val functions = sections[sectionKey]?.getAsJsonObject("functions")
        return Function(sectionKey, functionKey, functions?.get(functionKey))
    }

    /** Takes up fetched (or another process's) sections. */
    fun applyUpdate(raw: String) {
        val ok = try {
            merge(raw)
        } catch (e: Exception) {
            false
        }
        if (ok) storeFile?.let { ConfigUtils.writeText(snapshot(), it) }
        notifyListeners(ok)
    }

    fun onUpdateFail() {
        notifyListeners(false)
    }

    @Synchronized
    fun onResetConfig() {
        sections.clear()
        storeFile?.delete()
    }

    /** Asks the server for the sections changed since the held update times. */
    fun fetchUpdate() {
        RemoteConfigRequest.factory.createSectionRequest(sectionUpdateTimes(),
            object : BaseRequestWrapper.ResponseListener<String> {
                override fun onResponseSuccess(t: String?, tag: Any?, cache: Boolean) {
                    if (t == null) {
                        onUpdateFail()
                        return
                    }
                    applyUpdate(t)
                    IPCHelper.saveUpdate(t)
                }

                override fun onResponseFailure(e: Exception?, tag: Any?) {
                    onUpdateFail()
                }
            }).sendRequest()
    }

    private fun notifyListeners(success: Boolean) {
        val waiting = ArrayList(listeners)
        listeners.removeAll(waiting)
        for (listener in waiting) listener.onFetchComplete(success)
    }

    companion object {
        @JvmField
        val instance = ConfigPresenter()

        private val gson = Gson()
        private var setting: ConfigSetting? = null

        fun getGson(): Gson = gson

        fun init(configSetting: ConfigSetting) {
            setting = configSetting
            instance.load(configSetting)
            IPCHelper.start()
        }

        fun getConfigSetting(): ConfigSetting? = setting

        fun getConfigItem(sectionKey: String, functionKey: String): ConfigItem? =
            instance.getConfigItem(sectionKey, functionKey)

        fun fetchConfig(fetchListener: FetchListener) {
            instance.listeners.add(fetchListener)
            fetch()
        }

        fun fetch() {
            IPCHelper.requestFetchUpdate()
        }
    }
}
