/*
 * Turns ads that carry VAST, either as a URL or as inline markup, into playable video ads, and
 * passes all other ads through unchanged. processAdsIfNeeded walks the input in order. When an ad
 * has only a URL, it downloads the markup through the injected downloader. It then builds a
 * manager with the injected factory and asks it for one inline ad within the timeout. mergeAds
 * folds that inline ad's first linear creative into a copy of the original ad, and
 * getVastSkipOffset turns the VAST skip offset into a close-button delay. An ad is dropped when
 * its VAST fails, holds no ad or has no usable media URL.
 */
package com.callara.displaysdk.vast

import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSTimeUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdInline
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastLinearCreative
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastManager
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastManagerInterface
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.network.executeSuspend
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.util.SASLibraryInfo
import com.callara.displaysdk.util.SASLibraryInfoInterface
import com.callara.displaysdk.util.SASLog
import com.callara.displaysdk.util.SASNetworkUtils
import kotlinx.coroutines.CancellationException
import okhttp3.Request

/**
 * Implementation that tries to interpret ad's vastUrl (if any) and vastMarkup (if any).
 *
 * @param iabFrameworksString IAB frameworks passed to the default VAST macros.
 * @param timeout Timeout for this VAST processing.
 */
internal class SASVastProcessorImpl(
        iabFrameworksString: String?,
        private val timeout: Long,
        sasLibraryInfo: SASLibraryInfoInterface = SASLibraryInfo,
        private val vastManagerFactory: (vastMarkup: String, remoteLoggerManager: SASRemoteLoggerManager) -> SCSVastManagerInterface = { vastMarkup, remoteLoggerManager ->
            val appBundle = SCSUtil.getLastKnownApplicationContext()?.let { SCSAppUtil.getSharedInstance(it).packageName }
            SCSVastManager.Builder(vastMarkup)
                    .isWrapper(false)
                    .vastErrorRemoteLogger(remoteLoggerManager)
                    .vastMacroFactory {
                        // The bundle name is looked up each time the factory runs and may be null
                        // when no application context is known; this macro lambda captures it.
                        SCSVastManager.generateDefaultVastMacrosMap(
                                appBundle,
                                "Callara",
                                sasLibraryInfo.version,
                                iabFrameworksString,
                        )
                    }
                    .build()
        },
        private val urlDownloaderLambda: suspend (url:String) -> String = {
            val client = SASNetworkUtils.createCustomOkHttpClient()
            val request = Request.Builder()
                    .url(it)
                    .build()
            client.newCall(request).executeSuspend()
        }
) : SASVastProcessor {
    // The output keeps the input order and is never longer than the input, because failed VAST ads
    // are left out rather than replaced.
    override suspend fun processAdsIfNeeded(
            ads: List<SASAd>,
            remoteLoggerManager: SASRemoteLoggerManager
    ): List<SASAd> {
        val result = mutableListOf<SASAd>()
        // convert vast ads to "standard" ads if needed
        ads.forEach { originalAd ->
            if (originalAd.vastUrl.isNullOrBlank() && originalAd.vastMarkup.isNullOrBlank()) {
                // not VAST, add ad as is
                result.add(originalAd)
            } else {
                val vastUrl = originalAd.vastUrl
                var exception: Exception? = null
                var vastAdInline: SCSVastAdInline? = null
                // Any exception but a cancellation from downloading, building the manager or
                // fetching the ad is caught, so one bad ad does not abort the rest; vastAdInline
                // then stays null and the empty markup is never used.
                val usedVastMarkup = try {
                    // Inline markup takes precedence, and the URL is fetched only when the markup
                    // is null or blank.
                    val loadedVastMarkup = if (!originalAd.vastMarkup.isNullOrBlank()) {
                        originalAd.vastMarkup
                    } else {
                        // The cast holds because the outer check guarantees a non-blank URL
                        // whenever the markup is blank.
                        urlDownloaderLambda(vastUrl as String)
                    }
                    val vastManager = vastManagerFactory(loadedVastMarkup, remoteLoggerManager)
                    // A null result means the VAST held no ad, which is logged below.
                    vastAdInline = vastManager.getNextAdInAdPod(timeout)
                    // The markup actually used, whether inline or downloaded, is kept so the
                    // merged ad stores it.
                    loadedVastMarkup
                }
                catch (e: CancellationException) {
                    // A cancelled or timed-out load stops processing instead of counting as a bad
                    // VAST.
                    throw e
                }
                catch (e: Exception) {
                    exception = e
                    ""
                }

                if (vastAdInline != null) {
                    val mergedAd = mergeAds(originalAd, vastAdInline, usedVastMarkup)
                    if(mergedAd != null) {
                        result.add(mergedAd)
                    }
                    else {
                        SASLog.logDebug("SASVastProcessorImpl", "Could not find a valid media url in received VAST")
                    }
                } else {
                    // When an exception carries no message, the no-ad text is logged instead.
                    val errorString = exception?.message ?: "received VAST contains no ad"
                    SASLog.logDebug("SASVastProcessorImpl", errorString)
                }
            }
        }
        return result
    }

    internal companion object {
        /**
         * Returns null when there is no linear creative, no suitable media file or no media URL.
         * Lists are concatenated with the original's entries first, while single values prefer the
         * original and fall back to the VAST value.
         */
        internal fun mergeAds(originalAd: SASAd, vastAdInline: SCSVastAdInline, usedVastMarkup: String): SASAd? {
            val linearCreative = vastAdInline.linearCreatives.firstOrNull() ?: return null
            val  mediaFile = linearCreative.mostSuitableMediaFile ?: return null
            val videoUrl = mediaFile.url ?: return null

            var closeButtonAppearanceDelay = originalAd.closeButtonAppearanceDelay
            // skip policy 2 takes the skip offset from the VAST: 0 when an offset is found, 1 otherwise
            val skipPolicy = if(originalAd.skipPolicy == 2) {
                closeButtonAppearanceDelay = getVastSkipOffset(linearCreative)
                if (closeButtonAppearanceDelay != null) 0 else 1
            }
            else {
                originalAd.skipPolicy
            }

            // Click pixels and error URLs become null instead of empty lists. Impression,
            // viewability, video tracking and verification lists are always non-null.
            return originalAd.copy(
                    impressionPixelUrls = originalAd.impressionPixelUrls.orEmpty() + vastAdInline.impressionUrls, // VAST impression urls are added to the impression pixel urls
                    clickPixelUrls = (originalAd.clickPixelUrls.orEmpty() + linearCreative.clickTrackingUrlList.orEmpty()).takeIf { it.isNotEmpty() },
                    clickThroughUrl = originalAd.clickThroughUrl ?: linearCreative.clickThroughUrl,
                    viewabilityTrackingEvents = (originalAd.viewabilityTrackingEvents.orEmpty() + vastAdInline.viewabilityTrackingEvents),
                    videoTrackingEvents = (originalAd.videoTrackingEvents.orEmpty() + vastAdInline.videoTrackingEvents),
                    portraitWidth = originalAd.portraitWidth ?: mediaFile.width.toInt(),
                    portraitHeight = originalAd.portraitHeight ?: mediaFile.height.toInt(),
                    closeButtonAppearanceDelay = closeButtonAppearanceDelay,
                    videoUrl = videoUrl,
                    vastMarkup = usedVastMarkup,
                    vastErrorPixelUrls = vastAdInline.errorUrls.takeIf { it.isNotEmpty() },
                    adVerifications = originalAd.adVerifications.orEmpty() + vastAdInline.adVerification,
                    adParameters = originalAd.adParameters ?: linearCreative.adParameters,
                    skipPolicy = skipPolicy
            )
        }

        /**
         * Returns null when the creative has no skip offset, when its type is neither duration nor
         * percentage, or when parsing fails.
         */
        private fun getVastSkipOffset(linearCreative: SCSVastLinearCreative): Int? {
            return linearCreative.skipOffset?.let { skipOffset ->
                when (SCSTimeUtil.timeOffsetType(skipOffset)) {
                    SCSTimeUtil.TimeOffsetType.DURATION -> {
                        val skipOffsetDuration = SCSTimeUtil.parseDurationTimeOffset(skipOffset)
                        // A parse result of -1 or below is treated as failure, while 0 is kept as
                        // a valid offset.
                        if (skipOffsetDuration > -1) skipOffsetDuration else null
                    }
                    SCSTimeUtil.TimeOffsetType.PERCENTAGE -> {
                        val skipOffsetPercentage = SCSTimeUtil.parsePercentageTimeOffset(skipOffset)
                        // percentages are returned as negative values
                        if (skipOffsetPercentage > -1) (skipOffsetPercentage * -1) else null
                    }
                    else -> null
                }
            }
        }
    }
}
