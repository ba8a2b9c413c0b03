/*
 * Wraps one Gson JsonElement as a ValueAccessor so config code can read it as a typed value. Each
 * numeric and boolean getter accepts either a JSON primitive of the matching kind or a string
 * holding the value. Anything else falls back to a zero or false default, and string parsing
 * errors are logged under the "config" tag instead of being thrown. getString returns the raw text
 * of a string primitive and the JSON serialization of anything else. getObject maps the element
 * through the Gson instance supplied by ConfigPresenter.
 */
package app.config.value

import app.logging.AppLogger
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.ixnobex.feature.remoteconfig.ConfigPresenter
import remoteconfig.api.ValueAccessor

class JsonConfigValue(val jsonElement: JsonElement) : ValueAccessor {
    override fun getInt(): Int {
        if (jsonElement.isJsonPrimitive) {
            val jsonPrimitive = jsonElement as JsonPrimitive
            if (jsonPrimitive.isNumber) {
                // A numeric primitive goes through Gson's own conversion, so no string parsing
                // happens here; a quoted value such as "42" takes the string branch below.
                return jsonPrimitive.asInt
            }else if (jsonPrimitive.isString) {
                try {
                    // Strings are parsed strictly: "42" gives 42, while " 42" or "4.2" throws,
                    // gets logged and ends at the default 0.
                    return jsonPrimitive.asString.toInt()
                } catch (e: NumberFormatException) {
                    AppLogger.error("config", "configValue is $jsonElement and asInt error", e)
                }
            }
        }
        // Reached for objects, arrays, JSON null, boolean primitives and unparsable strings, so
        // callers cannot tell a stored 0 from an unusable value.
        return 0
    }

    override fun getLong(): Long {
        if (jsonElement.isJsonPrimitive) {
            val jsonPrimitive = jsonElement as JsonPrimitive
            if (jsonPrimitive.isNumber) {
                return jsonPrimitive.asLong
            }else if (jsonPrimitive.isString) {
                try {
                    return jsonPrimitive.asString.toLong()
                } catch (e: NumberFormatException) {
                    AppLogger.error("config", "configValue is $jsonElement and asLong error", e)
                }
            }
        }
        return 0L
    }

    override fun getDouble(): Double {
        if (jsonElement.isJsonPrimitive) {
            val jsonPrimitive = jsonElement as JsonPrimitive
            if (jsonPrimitive.isNumber) {
                return jsonPrimitive.asDouble
            }else if (jsonPrimitive.isString) {
                try {
                    return jsonPrimitive.asString.toDouble()
                } catch (e: NumberFormatException) {
                    AppLogger.error("config", "configValue is $jsonElement and asDouble error", e)
                }
            }
        }
        return 0.0
    }

    override fun getString(): String {
        if (jsonElement.isJsonPrimitive) {
            val jsonPrimitive = jsonElement as JsonPrimitive
            if (jsonPrimitive.isString) {
                return jsonPrimitive.asString
            }
        }
        // Non-string values are serialized, so the number 5 yields "5", an object yields its JSON
        // text and JSON null yields "null".
        return jsonElement.toString()
    }

    override fun getBoolean(): Boolean {
        if (jsonElement.isJsonPrimitive) {
            val jsonPrimitive = jsonElement as JsonPrimitive
            if (jsonPrimitive.isBoolean) {
                return jsonPrimitive.asBoolean
            }else if (jsonPrimitive.isString) {
                try {
                    // Kotlin's toBoolean is true only for "true" ignoring case, so "yes" or "1"
                    // both give false here.
                    return jsonPrimitive.asString.toBoolean()
                } catch (e: java.lang.Exception) {
                    AppLogger.error("config", "configValue is $jsonElement and asBoolean error", e)
                }
            }
        }
        return false
    }

    override fun <T : Any?> getObject(classOfT: Class<T>): T? {
        var t: T? = null
        try {
            // Yields null when Gson throws, for example when the element's shape does not fit
            // classOfT, and the error is logged together with the target class.
            t = ConfigPresenter.getGson().fromJson(jsonElement, classOfT)
        } catch (e: Exception) {
            AppLogger.error("config", "configValue is $jsonElement and asObject($classOfT) error", e)
        }
        return t
    }
}
