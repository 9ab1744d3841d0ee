/*
 * Chooses between a production URL and an optional development URL, and recognizes URLs that come
 * from either one.
 */
package com.callara.displaysdk.coresdkdisplay.util

// Non-nullable URL container. Controls the production server URL vs. development server URL
// In debug mode, `url` appends "?${System.currentTimeMillis()}" to avoid cached files
class SCSProdUrl(private val prodUrl: String, private val devUrl: String?, private val isDebugFramework: Boolean) {
    /**
     * Recomputed on every read, so in debug mode two reads carry different timestamps. Without a
     * devUrl, prodUrl is returned even when debugging.
     */
    val url: String
        get() = if (isDebugFramework && devUrl != null) devUrl + "?" + System.currentTimeMillis() else prodUrl

    /**
     * prodUrl must match exactly, while devUrl matches by prefix so that its timestamped form is
     * recognized.
     */
    fun containsUrl(url: String): Boolean {
        return prodUrl == url || (devUrl != null && url.startsWith(devUrl))
    }
}
