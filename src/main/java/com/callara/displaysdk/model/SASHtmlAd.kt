/*
 * Reduces a SASAd to what the HTML renderer displays: the markup or script URL, the tracking
 * script and verifications. createHtmlAd rejects any ad that carries a video or no markup at all,
 * so the renderer selector moves on to the video formats.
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
    val isImpressionPixelInAdMarkup: Boolean?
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
                isImpressionPixelInAdMarkup = ad.isImpressionPixelInAdMarkup
            )
        }
    }
}
