/*
 * The data of an InLine VAST ad: impression and error URLs, linear creatives, viewability events
 * and ad verifications. A wrapper's data is parsed into the same class and joined to the inline ad
 * it leads to with mergedWith.
 */
package com.callara.displaysdk.coresdkdisplay.vast

data class SCSVastAdInline(
    val impressionUrls: List<String>,
    val errorUrls: List<String>,
    val linearCreatives: List<SCSVastLinearCreative>,
    val viewabilityEvents: List<SCSVastTrackingEvent>,
    val adVerification: List<SCSVastAdVerification>
) {
    /**
     * Adds the URLs, events and verifications of [wrapper] to this ad; the tracking events and click
     * tracking URLs of the wrapper's linear creatives go to every linear creative of this ad.
     */
    internal fun mergedWith(wrapper: SCSVastAdInline): SCSVastAdInline {
        val wrapperTrackingEvents = wrapper.linearCreatives.flatMap { it.trackingEventList }
        val wrapperClickTrackingUrls = wrapper.linearCreatives.flatMap { it.clickTrackingUrlList }
        return SCSVastAdInline(
            impressionUrls + wrapper.impressionUrls,
            errorUrls + wrapper.errorUrls,
            linearCreatives.map {
                it.copy(
                    trackingEventList = it.trackingEventList + wrapperTrackingEvents,
                    clickTrackingUrlList = it.clickTrackingUrlList + wrapperClickTrackingUrls
                )
            },
            viewabilityEvents + wrapper.viewabilityEvents,
            adVerification + wrapper.adVerification
        )
    }
}
