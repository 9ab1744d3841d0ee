/*
 * Reduces a SASAd whose media is a VPAID JavaScript creative to what the VPAID renderer needs.
 * The ad model keeps only the chosen media file's URL, so a VPAID media is told apart from a plain
 * video by its URL path ending in ".js"; createVpaidAd rejects every other ad.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification
import com.callara.displaysdk.exception.SASInvalidAdException

/**
 * Class that represents a VPAID video ad.
 */
data class SASVpaidAd(
    val vpaidUrl: String,
    val adParameters: String?,
    val adVerifications: List<SCSVastAdVerification>?,
    val audioMode: SASAudioMode
) {
    companion object {
        /**
         * @throws SASInvalidAdException when the ad has no media URL or its media is not a script.
         */
        fun createVpaidAd(ad: SASAd): SASVpaidAd {
            val mediaUrl = ad.videoUrl
            if (mediaUrl == null || !mediaUrl.substringBefore('#').substringBefore('?').endsWith(".js", ignoreCase = true)) {
                throw SASInvalidAdException("The ad is not a VPAID ad")
            }
            return SASVpaidAd(
                vpaidUrl = mediaUrl,
                adParameters = ad.adParameters,
                adVerifications = ad.adVerifications,
                audioMode = SASAudioMode.typeOf(ad.audioMode)
            )
        }
    }
}
