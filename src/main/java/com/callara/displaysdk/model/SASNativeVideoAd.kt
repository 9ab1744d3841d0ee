/*
 * Reduces a SASAd that carries a video URL (from the response or from its VAST media file) to what
 * the native video renderer and its layers need. createNativeVideoAd rejects an ad without video.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification
import com.callara.displaysdk.exception.SASInvalidAdException

/**
 * Class that represents a video ad played by the SDK's own player.
 *
 * @property videoWidth The declared video width, 0 when unknown.
 * @property videoHeight The declared video height, 0 when unknown.
 */
data class SASNativeVideoAd(
    val videoUrl: String,
    val vastMarkup: String?,
    val vastErrorPixelUrls: List<String>?,
    val adVerifications: List<SCSVastAdVerification>?,
    val audioMode: SASAudioMode,
    val blurRadius: Int?,
    val videoWidth: Int,
    val videoHeight: Int,
    val hasClickThroughUrl: Boolean
) {
    companion object {
        /**
         * @throws SASInvalidAdException when the ad has no video URL.
         */
        fun createNativeVideoAd(ad: SASAd): SASNativeVideoAd {
            val videoUrl = ad.videoUrl ?: throw SASInvalidAdException("The ad is not a video ad")
            return SASNativeVideoAd(
                videoUrl = videoUrl,
                vastMarkup = ad.vastMarkup,
                vastErrorPixelUrls = ad.vastErrorPixelUrls,
                adVerifications = ad.adVerifications,
                audioMode = SASAudioMode.typeOf(ad.audioMode),
                blurRadius = ad.blurRadius,
                videoWidth = ad.portraitWidth ?: ad.parallaxVideoWidth ?: 0,
                videoHeight = ad.portraitHeight ?: ad.parallaxVideoHeight ?: 0,
                hasClickThroughUrl = ad.clickThroughUrl != null
            )
        }
    }
}
