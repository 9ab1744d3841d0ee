/*
 * Gives the inline ads of a VAST document one at a time, in pod order. A wrapper ad is followed
 * through its VASTAdTagURI, with the default macros filled in, until an inline ad is found; the
 * wrappers' impression, error, tracking, click tracking, viewability and verification data are
 * joined to it. Each failure fires the error URLs known at that point with its VAST error code and
 * is logged through the VAST error remote logger; the failing ad is skipped. A document that is
 * not valid VAST makes getNextAdInAdPod throw.
 */
package com.callara.displaysdk.coresdkdisplay.vast

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLogUtils
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSVastErrorRemoteLogger
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.util.SCSRandomUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSTimeUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSUrlUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

/**
 * @param isWrapper Whether the markup is itself the response of a wrapper's VASTAdTagURI: it then
 * counts as the first wrapper level, and a document without ads is VAST error 303.
 */
class SCSVastManager private constructor(
    private val vastMarkup: String,
    private val isWrapper: Boolean,
    private val vastErrorRemoteLogger: SCSVastErrorRemoteLogger?,
    private val vastMacroFactory: () -> Map<String, String>
) : SCSVastManagerInterface {

    class Builder(private val vastMarkup: String) {
        private var isWrapper = false
        private var vastErrorRemoteLogger: SCSVastErrorRemoteLogger? = null
        private var vastMacroFactory: () -> Map<String, String> = { emptyMap() }

        fun isWrapper(isWrapper: Boolean) = apply { this.isWrapper = isWrapper }

        fun vastErrorRemoteLogger(vastErrorRemoteLogger: SCSVastErrorRemoteLogger?) = apply { this.vastErrorRemoteLogger = vastErrorRemoteLogger }

        fun vastMacroFactory(vastMacroFactory: () -> Map<String, String>) = apply { this.vastMacroFactory = vastMacroFactory }

        fun build() = SCSVastManager(vastMarkup, isWrapper, vastErrorRemoteLogger, vastMacroFactory)
    }

    // Parsed on the first call, so a parsing error is thrown by getNextAdInAdPod.
    private var podAds: List<SCSVastParser.Element>? = null
    private var nextAdIndex = 0

    override suspend fun getNextAdInAdPod(timeout: Long): SCSVastAdInline? {
        val ads = podAds ?: try {
            SCSVastParser.podAds(SCSVastParser.parseDocument(vastMarkup)).also {
                if (it.isEmpty() && isWrapper) {
                    reportError(SCSVastConstants.VastError.VAST_WRAPPER_ERROR_NO_AD, emptyList(), null, vastMarkup)
                }
            }
        } catch (e: XmlPullParserException) {
            reportError(SCSVastConstants.VastError.VAST_XML_PARSING_ERROR, emptyList(), e.message, vastMarkup)
            throw e
        }
        podAds = ads

        val deadline = System.currentTimeMillis() + timeout
        while (nextAdIndex < ads.size) {
            resolveAd(ads[nextAdIndex++], vastMarkup, null, if (isWrapper) 1 else 0, deadline)?.let { return it }
        }
        return null
    }

    /**
     * Returns the inline ad [ad] leads to, joined with [wrapperData] (the data of the wrappers
     * followed so far, [wrapperDepth] of them), or null when it fails or is neither InLine nor
     * Wrapper.
     */
    private suspend fun resolveAd(
        ad: SCSVastParser.Element,
        markup: String,
        wrapperData: SCSVastAdInline?,
        wrapperDepth: Int,
        deadline: Long
    ): SCSVastAdInline? {
        ad.child("InLine")?.let { inline ->
            val inlineAd = SCSVastParser.parseAd(inline).let { if (wrapperData != null) it.mergedWith(wrapperData) else it }
            if (inlineAd.linearCreatives.firstOrNull()?.mostSuitableMediaFile == null) {
                reportError(SCSVastConstants.VastError.VAST_LINEAR_ERROR_NO_SUPPORTED_MEDIA, inlineAd.errorUrls, null, markup)
                return null
            }
            return inlineAd
        }

        val wrapper = ad.child("Wrapper") ?: return null
        val wrapperAd = SCSVastParser.parseAd(wrapper).let { if (wrapperData != null) it.mergedWith(wrapperData) else it }
        if (wrapperDepth >= SCSVastConstants.MAX_WRAPPER_DEPTH) {
            reportError(SCSVastConstants.VastError.VAST_WRAPPER_ERROR_LIMIT_REACHED, wrapperAd.errorUrls, null, markup)
            return null
        }

        val adTagUri = wrapper.child("VASTAdTagURI")?.text
        val wrappedMarkup = try {
            download(SCSUrlUtil.replaceMacroInUrl(adTagUri ?: throw IOException("The wrapper has no VASTAdTagURI"), vastMacroFactory()), deadline)
        } catch (e: IOException) {
            val error = if (e is InterruptedIOException) {
                SCSVastConstants.VastError.VAST_WRAPPER_ERROR_TIMEOUT
            } else {
                SCSVastConstants.VastError.VAST_WRAPPER_ERROR_URI_UNAVAILABLE
            }
            reportError(error, wrapperAd.errorUrls, e.message, markup)
            return null
        }

        val wrappedAds = try {
            SCSVastParser.podAds(SCSVastParser.parseDocument(wrappedMarkup))
        } catch (e: XmlPullParserException) {
            reportError(SCSVastConstants.VastError.VAST_XML_PARSING_ERROR, wrapperAd.errorUrls, e.message, wrappedMarkup)
            return null
        }
        if (wrappedAds.isEmpty()) {
            reportError(SCSVastConstants.VastError.VAST_WRAPPER_ERROR_NO_AD, wrapperAd.errorUrls, adTagUri, wrappedMarkup)
            return null
        }
        return wrappedAds.firstNotNullOfOrNull { resolveAd(it, wrappedMarkup, wrapperAd, wrapperDepth + 1, deadline) }
    }

    /**
     * Downloads [url] within what is left until [deadline]; running out of time throws an
     * InterruptedIOException.
     */
    private suspend fun download(url: String, deadline: Long): String = withContext(Dispatchers.IO) {
        val remainingTime = deadline - System.currentTimeMillis()
        if (remainingTime <= 0) {
            throw InterruptedIOException("No time left to fetch $url")
        }
        val client = SCSUtil.getSharedOkHttpClient().newBuilder().callTimeout(remainingTime, TimeUnit.MILLISECONDS).build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code} for $url")
            }
            response.body?.string() ?: ""
        }
    }

    /**
     * Fires [errorUrls] with the code of [vastError] and logs it with [vastXml].
     */
    private fun reportError(vastError: SCSVastConstants.VastError, errorUrls: List<String>, info: String?, vastXml: String) {
        if (errorUrls.isNotEmpty()) {
            val macros = vastMacroFactory()
            SCSUtil.callErrorPixels(errorUrls.map { SCSUrlUtil.replaceMacroInUrl(it, macros) }, vastError.vastErrorCode, SCSPixelManager.getSharedInstance(null))
        }
        SCSRemoteLogUtils.logVastError(vastErrorRemoteLogger, vastError, info, vastXml)
    }

    companion object {
        /**
         * The default VAST macros (keys without brackets, values URL-encoded); null inputs are left
         * out.
         */
        @JvmStatic
        fun generateDefaultVastMacrosMap(appBundle: String?, partnerName: String, sdkVersion: String, iabFrameworks: String?): Map<String, String> {
            val macros = mutableMapOf(
                "CACHEBUSTING" to SCSRandomUtil.randomVastCacheBustingInt().toString(),
                "TIMESTAMP" to SCSTimeUtil.timestampForVastMacro(),
                "OMIDPARTNER" to "$partnerName/$sdkVersion"
            )
            appBundle?.let { macros["APPBUNDLE"] = it }
            iabFrameworks?.let { macros["APIFRAMEWORKS"] = it }
            return macros.mapValues { SCSUrlUtil.urlEncode(it.value) }
        }
    }
}
