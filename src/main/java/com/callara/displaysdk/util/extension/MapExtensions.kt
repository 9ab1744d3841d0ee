/*
 * Converts maps into JSON text, or into a map with only String keys and values.
 */
package com.callara.displaysdk.util.extension

import org.json.JSONException
import org.json.JSONObject

/**
 * Get a JSON formatted string for the provided Map
 *
 * @return A JSON formatted string or null if a JSONException occurred
 */
internal fun <K, V> Map<K, V>.toJSONString(): String? {
    return try {
        JSONObject(this).toString()
    } catch (e: JSONException) {
        null
    }
}

/**
 * Entries whose key or value is not a String are dropped, so mapOf("a" to 1) gives an empty map.
 */
internal fun <K, V> Map<K, V>.toStringStringMap(): Map<String, String> = this
    .filter { it.key is String && it.value is String }
    .map { it.key.toString() to it.value.toString() }
    .toMap()
