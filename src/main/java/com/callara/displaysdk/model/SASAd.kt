/*
 * Holds everything parsed for a single ad as one immutable value: its format, HTML or script
 * markup, tracking pixel lists, sizes per orientation, and fields that apply only to video,
 * mediation, native or bid responses, plus Digital Services Act data. Only adapterClassName must
 * be supplied; every other property defaults to null, or UNKNOWN for the format, so readers treat
 * null as "not sent". Being a data class, equality, hashing and copy() cover every constructor
 * property. The companion's SkipPolicy codes name the values that skipPolicy carries.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification
import com.callara.displaysdk.model.digitalserviceact.SASReceivedDigitalServiceActConfig
import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent

/**
 * A null Boolean or Int is distinct from false or zero, so closeOnClick = null means no value was
 * given, not that closing on click is off. The Map<String, *> properties carry untyped values that
 * readers must cast. Adding a constructor property also changes equals() and copy().
 */
data class SASAd(
    val adapterClassName: String,
    val formatType: SASAdFormatType = SASAdFormatType.UNKNOWN,
    val bannerIntegrationType: Int? = null,
    val insertionId: String? = null,
    val htmlContent: String? = null,

    val scriptUrl: String? = null,
    val trackingScript: String? = null,

    val impressionPixelUrls: List<String>? = null,
    val isImpressionPixelInAdMarkup: Boolean? = null,
    val adLoadedPixelUrls: List<String>? = null,
    val clickPixelUrls: List<String>? = null,

    val clickThroughUrl: String? = null,
    val viewabilityTrackingEvents: List<SASViewabilityTrackingEvent>? = null,
    val videoTrackingEvents: List<SASVideoTrackingEvent>? = null,

    val portraitWidth: Int? = null,
    val portraitHeight: Int? = null,
    val landscapeWidth: Int? = null,
    val landscapeHeight: Int? = null,
    val interstitialDuration: Int? = null,
    val closeOnClick: Boolean? = null,
    val closeButtonAppearanceDelay: Int? = null,

    // The following fields are specific to video ads
    val videoUrl: String? = null,
    val vastUrl: String? = null,
    val vastMarkup: String? = null,
    val vastErrorPixelUrls: List<String>? = null,
    val adVerifications: List<SCSVastAdVerification>? = null,
    val adParameters: String? = null,
    val autoCloseWhenVideoEnds: Boolean? = null,
    val skipPolicy: Int? = null,
    val audioMode: Int? = null,
    val blurRadius: Int? = null,
    val redirectOnFirstClick: Boolean? = null,

    val extraParameters: Map<String, *>? = null,
    val backgroundColor: String? = null,
    val creativeWidth: Int? = null,
    val creativeHeight: Int? = null,
    val parallaxVideoWidth: Int? = null,
    val parallaxVideoHeight: Int? = null,
    val parallaxMode: Int? = null,
    val parallaxMarginsMap: Map<String, *>? = null,

    // The following fields are specific to mediation ad
    val mediationAdapterClassName: String? = null,
    val mediationSdkId: Int? = null,
    val mediationSdkName: String? = null,
    val mediationServerSideParametersString: String? = null,
    val mediationClientSideParameters: Map<String, Any>? = null,

    val channelType: Int? = null,

    // The following fields are specific to native ads
    val nativeAdTitle: String? = null,
    val nativeAdBody: String? = null,
    val nativeAdCallToAction: String? = null,

    val nativeAdAdvertiser: String? = null,
    val nativeAdRating: Double? = null,

    val nativeAdIconImageUrl: String? = null,
    val nativeAdIconImageWidth: Int? = null,
    val nativeAdIconImageHeight: Int? = null,

    val nativeAdCoverImageUrl: String? = null,
    val nativeAdCoverImageWidth: Int? = null,
    val nativeAdCoverImageHeight: Int? = null,

    // Bidding
    val biddingPriceCpm: Double? = null,
    val biddingPriceCurrency: String? = null,

    // DSA
    val dsaConfig: SASReceivedDigitalServiceActConfig? = null
) {
    companion object {
        /**
         * These are plain Int constants rather than an enum, so nothing in this class limits
         * skipPolicy to them. Any other Int is stored unchanged, and callers must handle values
         * other than 0, 1 or 2.
         */
        internal object SkipPolicy {
            const val SKIPPABLE = 0
            const val NON_SKIPPABLE = 1
            const val FOLLOW_VAST_POLICY = 2
        }
    }
}
