/*
 * Builds and reshapes URL strings: percent-encoding values, trimming a URL to its directory,
 * assembling query strings and substituting bracketed macros.
 */
package com.callara.displaysdk.coresdkdisplay.util

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import kotlin.jvm.JvmStatic

/**
 * Utility class for URL functions
 */
object SCSUrlUtil {
    /**
     * Returns the URL encoding of `parameter`.
     *
     * @param parameter the parameter to URL encode
     * @return the URL encoding of `parameter`
     */
    @JvmStatic
    fun urlEncode(parameter: String): String {
        return try {
            // URLEncoder uses form encoding, where spaces become "+", so swapping "+" for "%20"
            // gives path-style spaces. A literal "+" in the input is already encoded as %2B, so
            // the swap does not affect it.
            URLEncoder.encode(
                parameter,
                "UTF-8"
            ).replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            // If the encoding fails, the raw, unencoded value is returned.
            e.printStackTrace()
            parameter
        }
    }

    /**
     * Returns the base URL of `urlString`.
     *
     * @param urlString the URL string
     * @return the base URL of `urlString`, if it is a valid URL; null otherwise.
     */
    @JvmStatic
    fun getBaseUrlFromUrlString(urlString: String?): String? {
        // A null or malformed urlString throws MalformedURLException and yields null.
        try {
            val url = URL(urlString)
            val protocol = url.protocol
            val host = url.host + if (url.port != -1) ":" + url.port else ""
            val path = url.path
            return protocol + "://" + host + path.substring(0, path.lastIndexOf("/") + 1)
        } catch (e: MalformedURLException) {
            return null
        }
    }

    /**
     * Returns a query string from `parameters`.
     *
     * @param parameters the key-value pair map to be converted to a query string
     * @return the query string encoded from `parameters`
     */
    @JvmStatic
    fun getQueryStringFromParametersMap(parameters: Map<String, String>): String {
        val stringBuilder = StringBuilder()
        for (key in parameters.keys) {
            val value = parameters[key] ?: continue
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("&")
            }
            // Only the value is encoded, never the key, and pairs appear in the map's iteration
            // order.
            stringBuilder.append("$key=${urlEncode(value)}")
        }
        return stringBuilder.toString()
    }

    @JvmStatic
    fun replaceMacroInUrl(
        url: String,
        macros: Map<String, String>,
    ): String {
        if (macros.isEmpty()) {
            return url
        }
        // Each "[key]" is replaced in entry order, so a value that contains another macro's
        // bracketed key can be replaced by a later entry. For example, {"TS": "123"} turns ?t=[TS]
        // into ?t=123, and keys with no match leave the URL unchanged.
        return macros.entries.fold(url) { url, entry ->
            url.replace("[${entry.key}]", entry.value)
        }
    }
}
