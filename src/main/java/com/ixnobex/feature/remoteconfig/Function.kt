/*
 * Serves typed config reads for one function entry of a remote JSON section and falls back to the
 * caller's default when a key or the whole element is absent. Each typed getter goes through
 * findValue. On the first request for a top-level member, findValue wraps it in a JsonConfigValue
 * and keeps it in valueCache, so later reads reuse that accessor. getAll fills the cache with
 * every member not yet cached and returns a copy. All reads and writes of the cache lock on
 * valueCache itself.
 */
package com.ixnobex.feature.remoteconfig

import app.config.value.JsonConfigValue
import app.logging.AppLogger
import com.google.gson.JsonElement
import remoteconfig.api.ConfigItem
import remoteconfig.api.ValueAccessor

internal class Function(
    sectionKey: String,
    functionKey: String,
    private val remoteJsonElement: JsonElement?
) : ConfigItem {

    /**
     * A null element is only logged here, and every getter then returns its default.
     */
    init {
        if (remoteJsonElement == null) {
            AppLogger.debug(
                "config",
                "sectionKey=$sectionKey, functionKey=$functionKey, remoteJsonElement is empty!"
            )
        }
    }

    /**
     * Keys are top-level JSON member names, and the map doubles as the lock object.
     */
    val valueCache by lazy { HashMap<String, ValueAccessor>() }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return findValue(key)?.boolean ?: defaultValue
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return findValue(key)?.int ?: defaultValue
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return findValue(key)?.long ?: defaultValue
    }

    override fun getString(key: String, defaultValue: String): String {
        return findValue(key)?.string ?: defaultValue
    }

    override fun <T> getObject(key: String, classOfT: Class<T>, defaultValue: T?): T? {
        // A null from getObject is treated like a missing key, so the result may be defaultValue,
        // which can itself be null.
        return findValue(key)?.getObject(classOfT) ?: defaultValue
    }

    override fun getAll(): Map<String, ValueAccessor>? {
        // A null or non-object element gives null rather than an empty map.
        if (remoteJsonElement != null && remoteJsonElement.isJsonObject) {
            synchronized(valueCache) {
                for ((k, v) in remoteJsonElement.asJsonObject.entrySet()) {
                    // Entries already cached are kept, so accessors handed out earlier stay the
                    // cached ones.
                    if (!valueCache.containsKey(k)) {
                        valueCache[k] = JsonConfigValue(v)
                    }
                }
            }
            return synchronized(valueCache) { valueCache.toMap() }
        }
        return null
    }

    fun findValue(key: String): ValueAccessor? {
        return when {
            synchronized(valueCache) { valueCache.containsKey(key) } -> {
                synchronized(valueCache) { valueCache[key] }
            }
            else -> {
                synchronized(valueCache) {
                    if (remoteJsonElement != null && remoteJsonElement.isJsonObject &&
                        remoteJsonElement.asJsonObject.has(key)
                    ) {
                        val jsonElement = remoteJsonElement.asJsonObject.get(key)
                        JsonConfigValue(jsonElement).apply {
                            valueCache[key] = this
                        }
                    } else {
                        // Missing keys are never cached, so each lookup of one logs again.
                        AppLogger.error(
                            "config",
                            "get value error, can not find the value by key!"
                        )
                        null
                    }
                }
            }
        }
    }
}
