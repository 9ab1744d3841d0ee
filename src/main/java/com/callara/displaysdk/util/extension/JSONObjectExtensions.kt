/*
 * Adds lenient JSONObject readers that return null instead of throwing when a key is missing or
 * its value cannot be converted. Also adds a recursive conversion into plain Kotlin maps and
 * lists.
 */
package com.callara.displaysdk.util.extension

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal fun JSONObject.getStringOrNull(name: String): String? {
    try {
        // An empty string is reported as null, the same as a missing key.
        return this.getString(name)
            .let { if (it.isEmpty()) null else it }
    } catch (failure: JSONException) {
        return null
    }
}

internal fun JSONObject.getIntOrNull(name: String): Int? {
    try {
        return getInt(name)
    } catch (failure: JSONException) {
        return null
    }
}

internal fun JSONObject.getDoubleOrNull(name: String): Double? {
    return try {
        getDouble(name)
    } catch (failure: JSONException) {
        return null
    }
}

internal fun JSONObject.getBooleanOrNull(name: String): Boolean? {
    try {
        return getBoolean(name)
    } catch (failure: JSONException) {
        // This is the fallback for numbers: 1 or "1" gives true, 0 gives false, and 2 or "yes"
        // gives null.
        return when (getIntOrNull(name)) {
            0 -> false
            1 -> true
            else -> null
        }
    }
}

fun JSONObject.toMap(): Map<String, *> =

    keys().asSequence().associateWith {
        // Each array becomes a temporary JSONObject keyed "0", "1", and so on, and is converted
        // recursively, so nested objects and nulls inside it are converted as well.
        when (val value = get(it)) {
            is JSONArray  ->
                   (0 until value.length())
                       .associate { index -> index.toString() to value.get(index) }
                       .let { arrayMap -> JSONObject(arrayMap) }.toMap().values.toList()
            is JSONObject -> value.toMap()
            // JSONObject.NULL becomes a Kotlin null, so callers never see the sentinel.
            JSONObject.NULL -> null
            else -> value
        }
    }
