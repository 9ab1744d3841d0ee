/*
 * Holds the text, rating, image and verification data of one native ad, copied field by field from
 * a SASAd by the companion factory once the ad's format has been checked. getNativeAdAssets then
 * repackages the same values as a SASNativeAdAssets, turning each image URL and its size into a
 * ViewAsset. The data class holds no other state, so both conversions are plain copies.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification
import com.callara.displaysdk.exception.SASInvalidAdException

/**
 * A class that contains all the assets of a native ad.
 *
 * @property title The native ad title.
 * @property body The native ad description.
 * @property callToAction The native ad call to action.
 * @property advertiser The native ad advertiser.
 * @property rating The native ad rating.
 * @property iconImageUrl The url of the native ad icon image.
 * @property iconImageWidth The width of the native ad icon image.
 * @property iconImageHeight The height of the native ad icon image.
 * @property coverImageUrl The url of the native ad cover image.
 * @property coverImageWidth The width of the native ad cover image.
 * @property coverImageHeight The height of the native ad cover image.
 * @property adVerifications A list of ad verifications.
 */
data class SASNativeAd(
        val title: String?,
        val body: String?,
        val callToAction: String?,
        val advertiser: String?,
        val rating: Double?,
        val iconImageUrl: String?,
        val iconImageWidth: Int?,
        val iconImageHeight: Int?,
        val coverImageUrl: String?,
        val coverImageWidth: Int?,
        val coverImageHeight: Int?,
        val adVerifications: List<SCSVastAdVerification>?
) {

    /**
     * Return a NativeAdAssets object that contains all the NativeAd asset but in a generic class
     *
     * @return SASNativeAdAssets object that contains all the NativeAd asset
     */
    fun getNativeAdAssets(): SASNativeAdAssets {
        // An icon or cover ViewAsset exists only when its URL is non-null; if the URL is null, its
        // width and height are dropped too. If the URL is present, a null width or height is
        // passed on as null. The first ViewAsset argument is always null here, and adVerifications
        // is not carried into the result.
        return SASNativeAdAssets(
                title = title,
                body = body,
                callToAction = callToAction,
                advertiser = advertiser,
                rating = rating,
                iconImage = iconImageUrl?.let { SASNativeAdAssets.ViewAsset(null, it, iconImageWidth, iconImageHeight) },
                mainView = coverImageUrl?.let { SASNativeAdAssets.ViewAsset(null, it, coverImageWidth, coverImageHeight) }
        )
    }

    /**
     * The constructor accepts any values, so only createNativeAd enforces the format check.
     */
    companion object {
        /**
         * Generate a SASNativeAd object from the information received from the ads delivery.
         *
         * @param ad the [SASAd] object that contains the native ad assets
         *
         * @return A SASNativeAd object that contains all the assets of a native ad
         */
        fun createNativeAd(ad: SASAd): SASNativeAd {
            // The check runs before any field is read, so a SASAd of any other format never yields
            // a SASNativeAd; callers must be ready for SASInvalidAdException.
            if (ad.formatType != SASAdFormatType.NATIVE_AD) {
                throw SASInvalidAdException("${SASAdFormatType.NATIVE_AD} format is expected but ${ad.formatType} ad format was received")
            }

            // Every field is optional and copied without validation, so a native ad whose assets
            // are all null is still built and returned.
            return SASNativeAd(
                    title = ad.nativeAdTitle,
                    body = ad.nativeAdBody,
                    callToAction = ad.nativeAdCallToAction,
                    advertiser = ad.nativeAdAdvertiser,
                    rating = ad.nativeAdRating,
                    iconImageUrl = ad.nativeAdIconImageUrl,
                    iconImageWidth = ad.nativeAdIconImageWidth,
                    iconImageHeight = ad.nativeAdIconImageHeight,
                    coverImageUrl = ad.nativeAdCoverImageUrl,
                    coverImageWidth = ad.nativeAdCoverImageWidth,
                    coverImageHeight = ad.nativeAdCoverImageHeight,
                    adVerifications = ad.adVerifications
            )


        }
    }
}
