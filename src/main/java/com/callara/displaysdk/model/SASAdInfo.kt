/*
 * Builds the public, read-only description of a served ad from an internal SASAd. createAdInfo
 * derives the aspect ratio from the ad's format and portrait size, reads programmatic data from
 * the raw extra parameters, and copies the Digital Service Act config into a public type. It then
 * exposes the remaining extra parameters with identifier and "rtb" keys removed.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigAdRender
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigPubRender
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigTransparency

/**
 * Class containing information about an ad.
 */
data class SASAdInfo internal constructor(
    /**
     * Return the ad's insertion id
     */
    val insertionId: String?,
    /**
     * Return the aspect ratio of the ad
     */
    val aspectRatio: Double?,
    /**
     * Return the mediation SDK name.
     */
    val mediationSdkName: String?,
    /**
     * Return the ad ProgrammaticInfo.
     */
    val programmaticInfo: ProgrammaticInfo?,
    /**
     * Return the ad DigitalServiceAct.
     */
    val digitalServiceAct: DigitalServiceAct?,
    /**
     * Return the ad extraParameters.
     */
    val extraParameters: Map<String, Any?>
) {

  /**
   * Class containing Real Time Bidding information about an ad.
   */
  data class ProgrammaticInfo internal constructor(
      /** id of the Advertiser */
      val advertiserId: String?,
      /** id of the auction */
      val auctionId: String?,
      /** id of the buyer */
      val buyerId: String?,
      /** id of the campaign */
      val campaignId: String?,
      /** id of the creative */
      val creativeId: String?,
      /** id of the deal */
      val dealId: String?,
      /** id of the Demand Side Provider */
      val dspId: String?,
      /** id of the publisher */
      val publisherId: String?,
      /** price paid in the publisher currency. */
      val clearedPricePublisherCurrency: String?,
      /** publisher currency code. */
      val publisherCurrencyCode: String?,
      /** id of the external Deal */
      val externalDealId: String?
  ) {
    companion object {
      @Suppress("UNCHECKED_CAST")
      internal fun createProgrammaticInfo(extraParameters: Map<String, Any?>?): ProgrammaticInfo? {
        // Returns null when the map is null, has no "rtb" key, or holds a non-map value there; the
        // generic cast is unchecked, which is why the warning is suppressed.
        val rtbInfo = extraParameters?.get("rtb") as? Map<String, Any?> ?: return null
        // Each field uses a safe cast, so a missing or non-String entry becomes null instead of
        // throwing, and one bad entry leaves the other fields intact.
        return ProgrammaticInfo(
            advertiserId = rtbInfo["advertiserId"] as? String,
            auctionId = rtbInfo["auctionId"] as? String,
            buyerId = rtbInfo["buyerId"] as? String,
            campaignId = rtbInfo["campaignId"] as? String,
            creativeId = rtbInfo["creativeId"] as? String,
            dealId = rtbInfo["dealId"] as? String,
            dspId = rtbInfo["dspId"] as? String,
            publisherId = rtbInfo["publisherId"] as? String,
            clearedPricePublisherCurrency = rtbInfo["clearedPricePublisherCurrency"] as? String,
            publisherCurrencyCode = rtbInfo["publisherCurrencyCode"] as? String,
            externalDealId = rtbInfo["externalDealId"] as? String,
        )
      }
    }
  }

  /**
   * Class containing information about if and how the Digital Service Act applies to an ad.
   */
  data class DigitalServiceAct internal constructor(
      /** Behalf data. */
      val behalf: String,
      /** Paid data. */
      val paid: String,
      /** AdRender data. */
      val adRender: SASDigitalServiceActConfigAdRender,
      /** Publisher Render data. */
      val pubRender: SASDigitalServiceActConfigPubRender,
      /** List of transparency data. */
      val transparency: List<SASDigitalServiceActConfigTransparency>
  )

  companion object {
    internal fun createAdInfo(ad: SASAd, mediationSdkName: String? = null): SASAdInfo {
      // Stays null for a non-native ad that lacks a portrait width or height.
      var aspectRatio: Double? = null
      // Native ads always get -1.0, whatever their portrait dimensions.
      if (ad.formatType == SASAdFormatType.NATIVE_AD) {
        aspectRatio = -1.0
      } else if (ad.portraitWidth != null && ad.portraitHeight != null && ad.portraitHeight != 0) {
        // For example, a portrait size of 320 by 480 gives 320.0 / 480.0 ≈ 0.667; the zero-height
        // check above keeps the result null instead of Infinity.
        aspectRatio = ad.portraitWidth.toDouble() / ad.portraitHeight.toDouble()
      }
      // Programmatic info is read from the unfiltered ad.extraParameters, because the filtered
      // copy no longer contains the "rtb" entry it needs.
      return SASAdInfo(
          insertionId = ad.insertionId,
          aspectRatio = aspectRatio,
          mediationSdkName = mediationSdkName,
          programmaticInfo = ProgrammaticInfo.createProgrammaticInfo(ad.extraParameters),
          digitalServiceAct = ad.dsaConfig?.let {
            // Copies the internal config field by field into the public type, so a null dsaConfig
            // yields a null digitalServiceAct.
            DigitalServiceAct(
                behalf = it.behalf,
                paid = it.paid,
                adRender = it.adRender,
                pubRender = it.pubRender,
                transparency = it.transparency
            )
          },
          extraParameters = createPublicExtraParameters(ad.extraParameters)

      )
    }

    private fun createPublicExtraParameters(extraParameters: Map<String, Any?>?): Map<String, Any?> {
      // The "rtb" data is still exposed through programmaticInfo, and the insertion id through
      // insertionId.
      val unwantedKeys = arrayOf("advertiserId", "campaignId", "creativeId", "insertionId", "templateId", "rtb")

      // A null input yields an empty map, so SASAdInfo.extraParameters is never null; for example
      // {"rtb": {...}, "foo": 1} becomes {"foo": 1}.
      return extraParameters?.filterKeys { !unwantedKeys.contains(it) } ?: mapOf()
    }
  }
}
