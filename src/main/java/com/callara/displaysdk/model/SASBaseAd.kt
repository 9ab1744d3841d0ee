/*
 * Carries the tracking part of a SASAd (pixels, click-through URL, viewability and video events)
 * into the ad lifecycle controller, whatever the ad's format.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent

/**
 * Class that represents the format-independent tracking data of an ad.
 */
data class SASBaseAd(
    val viewabilityTrackingEvents: List<SASViewabilityTrackingEvent>?,
    val videoTrackingEvents: List<SASVideoTrackingEvent>?,
    val clickThroughUrl: String?,
    val clickPixelUrls: List<String>?,
    val adLoadedPixelUrls: List<String>?,
    val impressionPixelUrls: List<String>
) {
    companion object {
        /**
         * Copies the tracking fields of a [SASAd]; a null impression pixel list becomes an empty one.
         */
        fun createBaseAd(ad: SASAd): SASBaseAd {
            return SASBaseAd(
                viewabilityTrackingEvents = ad.viewabilityTrackingEvents,
                videoTrackingEvents = ad.videoTrackingEvents,
                clickThroughUrl = ad.clickThroughUrl,
                clickPixelUrls = ad.clickPixelUrls,
                adLoadedPixelUrls = ad.adLoadedPixelUrls,
                impressionPixelUrls = ad.impressionPixelUrls ?: emptyList()
            )
        }
    }
}
