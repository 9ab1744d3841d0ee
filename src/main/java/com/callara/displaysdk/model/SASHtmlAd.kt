/*
 * Reduces a SASAd to what the HTML renderer displays: the markup or script URL, the tracking
 * script, verifications and the interstitial display settings. createHtmlAd rejects any ad that
 * carries a video or no markup at all, so the renderer selector moves on to the video formats.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification
import com.callara.displaysdk.exception.SASInvalidAdException

/**
 * Class that represents an HTML (MRAID) ad.
 */
data class SASHtmlAd(
    val formatType: SASAdFormatType,
    val htmlContent: String?,
    val scriptUrl: String?,
    val trackingScript: String?,
    val adVerifications: List<SCSVastAdVerification>?,
    val isImpressionPixelInAdMarkup: Boolean?,
    val portraitWidth: Int?,
    val portraitHeight: Int?,
    val landscapeWidth: Int?,
    val landscapeHeight: Int?,
    val closeOnClick: Boolean?,
    val interstitialDuration: Int?,
    val closeButtonAppearanceDelay: Int?,
    val backgroundColor: String?
) {
    companion object {
        /**
         * @throws SASInvalidAdException when the ad has a video URL, or neither HTML nor a script URL.
         */
        fun createHtmlAd(ad: SASAd): SASHtmlAd {
            if (ad.videoUrl != null || (ad.htmlContent.isNullOrBlank() && ad.scriptUrl.isNullOrBlank())) {
                throw SASInvalidAdException("The ad is not an HTML ad")
            }
            return SASHtmlAd(
                formatType = ad.formatType,
                htmlContent = ad.htmlContent,
                scriptUrl = ad.scriptUrl,
                trackingScript = ad.trackingScript,
                adVerifications = ad.adVerifications,
                isImpressionPixelInAdMarkup = ad.isImpressionPixelInAdMarkup,
                portraitWidth = ad.portraitWidth,
                portraitHeight = ad.portraitHeight,
                landscapeWidth = ad.landscapeWidth,
                landscapeHeight = ad.landscapeHeight,
                closeOnClick = ad.closeOnClick,
                interstitialDuration = ad.interstitialDuration,
                closeButtonAppearanceDelay = ad.closeButtonAppearanceDelay,
                backgroundColor = ad.backgroundColor
            )
        }
    }
}
