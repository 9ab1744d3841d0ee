/*
 * Process-wide helpers of the core SDK. initSDK keeps the application context that the other
 * helpers read, initialises the WebView cookie jar and creates the shared pixel manager. The
 * shared OkHttp clients, the main looper handler and the user agent are created once and reused.
 * No platform services provider (SCSPlatformServicesApiProxy) is bundled, so the SDK answers as a
 * device without one: no advertising id, and tracking not limited.
 */
package com.callara.displaysdk.coresdkdisplay.util

import android.Manifest
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManagerInterface
import com.callara.displaysdk.coresdkdisplay.network.SCSWebviewCookieJar
import com.callara.displaysdk.util.SASNetworkUtils
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import java.util.TreeMap

object SCSUtil {

    /**
     * VAST macro replaced by the error code in error tracking URLs.
     */
    private const val VAST_ERROR_CODE_MACRO = "[ERRORCODE]"

    @Volatile
    private var lastKnownApplicationContext: Context? = null

    @Volatile
    private var userAgent: String? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val okHttpClientWithCookies by lazy { SASNetworkUtils.createCustomOkHttpClient(true) }

    private val okHttpClientWithoutCookies by lazy { SASNetworkUtils.createCustomOkHttpClient(false) }

    @JvmStatic
    fun initSDK(context: Context) {
        lastKnownApplicationContext = context.applicationContext
        SCSWebviewCookieJar.init(context)
        SCSPixelManager.getSharedInstance(context)
    }

    @JvmStatic
    fun getLastKnownApplicationContext(): Context? = lastKnownApplicationContext

    @JvmStatic
    fun getMainLooperHandler(): Handler = mainHandler

    /**
     * Shared client that keeps cookies in the WebView cookie jar.
     */
    @JvmStatic
    fun getSharedOkHttpClient(): OkHttpClient = okHttpClientWithCookies

    @JvmStatic
    fun getSharedOkHttpClientWithoutCookies(): OkHttpClient = okHttpClientWithoutCookies

    /**
     * The WebView's default user agent, read once a context is known, or the JVM's http.agent
     * before that.
     */
    @JvmStatic
    fun getUserAgent(): String {
        userAgent?.let { return it }
        val context = lastKnownApplicationContext
        val agent = context?.let {
            try {
                WebSettings.getDefaultUserAgent(it)
            } catch (e: Exception) {
                null
            }
        }
        if (agent != null) {
            userAgent = agent
        }
        return agent ?: System.getProperty("http.agent") ?: ""
    }

    @JvmStatic
    fun getAdvertisingID(context: Context): String? = null

    @JvmStatic
    fun isLimitAdTrackingEnabled(context: Context): Boolean = false

    /**
     * The most recent last known location among the enabled providers, or null without a location
     * permission or a known context.
     */
    @JvmStatic
    fun getAutomaticLocation(): Location? {
        val context = lastKnownApplicationContext ?: return null
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    @JvmStatic
    fun isTelevision(): Boolean {
        val uiModeManager = lastKnownApplicationContext?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Builds a JSONObject whose keys are inserted in sorted order, nested maps included. A null
     * value leaves its key out.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun mapToSortedJSONObject(map: Map<String, *>): JSONObject {
        val jsonObject = JSONObject()
        for ((key, value) in TreeMap(map)) {
            @Suppress("UNCHECKED_CAST")
            jsonObject.put(key, if (value is Map<*, *>) mapToSortedJSONObject(value as Map<String, *>) else value)
        }
        return jsonObject
    }

    /**
     * Calls each VAST error URL with the error code put into its macro. The macro is replaced
     * first, because the pixel manager percent-encodes the brackets.
     */
    @JvmStatic
    fun callErrorPixels(urls: List<String>, vastErrorCode: Int, pixelManager: SCSPixelManagerInterface) {
        for (url in urls) {
            pixelManager.callPixel(url.replace(VAST_ERROR_CODE_MACRO, vastErrorCode.toString()), true)
        }
    }
}
