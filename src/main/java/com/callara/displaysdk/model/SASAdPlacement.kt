/*
 * Describes where an ad request is aimed: three numeric IDs plus an optional keyword, with more
 * request options set on the instance after it is built. The companion holds ready-made
 * placements. Several of them share site, page and format and differ only in keyword. Only
 * constructor values take part in the data-class equals, hashCode, toString and copy. The mutable
 * options below travel with an instance but are ignored by those methods and dropped by copy.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.model.sellerdefinedobject.SASSellerDefinedAudience
import com.callara.displaysdk.model.sellerdefinedobject.SASSellerDefinedContent

/**
 * SASAdPlacement represents the combination of a site, page, and format ID.
 *
 * @param siteId The Smart Display Site ID to target.
 * @param pageId The Smart Display Page ID to target.
 * @param formatId The Smart Display Format ID to target.
 * @param keywordTargeting This value should be set to gather different ads from the specified placement.
 */
data class SASAdPlacement(
  val siteId: Long,
  val pageId: Long,
  val formatId: Long,
  val keywordTargeting: String? = null
) {
  companion object TestPlacement {
    /**
     * Test placement set for generic html format
     */
    @JvmStatic
    val TEST_PLACEMENT_BANNER_HTML = SASAdPlacement(104808, 663262, 15140, "sdk8")

    /**
     * Test placement for expandable MRAID ad
     */
    @JvmStatic
    val TEST_PLACEMENT_BANNER_MRAID_EXPAND = SASAdPlacement(104808, 795113, 15140, "expandbanner")

    /**
     * Test placement set for generic video format
     */
    @JvmStatic
    val TEST_PLACEMENT_BANNER_VIDEO = SASAdPlacement(104808, 663530, 15140)

    /**
     * Test placement for parallax html ad
     */
    @JvmStatic
    val TEST_PLACEMENT_BANNER_PARALLAX_HTML = SASAdPlacement(104808, 663262, 15140, "sdk8-parallax-html")

    /**
     * Test placement set for parallax video ad
     */
    @JvmStatic
    val TEST_PLACEMENT_BANNER_PARALLAX_VIDEO = SASAdPlacement(104808, 663262, 15140, "sdk8-parallax-video")

    /**
     * Test placement set for generic html format
     */
    @JvmStatic
    val TEST_PLACEMENT_INTERSTITIAL_HTML = SASAdPlacement(104808, 663264, 12167, "sdk8")

    /**
     * Test placement set for generic video format
     */
    @JvmStatic
    val TEST_PLACEMENT_INTERSTITIAL_VIDEO  = SASAdPlacement(104808, 977590, 12167)

    /**
     * Test placement for Native ad using an icon
     */
    @JvmStatic
    val TEST_PLACEMENT_NATIVE_AD_ICON = SASAdPlacement(35176, 543186, 86274, "sdk8-icon")

    /**
     * Test placement for Native ad using an icon and a cover
     */
    @JvmStatic
    val TEST_PLACEMENT_NATIVE_AD_ICON_AND_COVER = SASAdPlacement(35176, 543186, 86274, "sdk8-icon-and-cover")

    // Header.bidding placement
    @JvmStatic
    val TEST_PLACEMENT_INAPP_BIDDING_BANNER = SASAdPlacement(104808L, 1160279L, 85867L, "banner-inapp-bidding")

    // Header.bidding placement
    @JvmStatic
    val TEST_PLACEMENT_INAPP_BIDDING_INTERSTITIAL = SASAdPlacement(104808L, 1160279L, 85867L, "interstitial-inapp-bidding")
  }

  /**
   * This sits outside the constructor, so two placements with equal IDs and keyword compare equal
   * even when their audiences differ. A copy starts with null here, meaning none set.
   */
  var sellerDefinedAudiences: List<SASSellerDefinedAudience>? = null
  /**
   * Follows the same rules as the audiences: ignored by equals and reset to null by copy.
   */
  var sellerDefinedContents: List<SASSellerDefinedContent>? = null

  /**
   * Supply chain object, as a string.
   */
  var supplyChainObjectString: String? = null

  /**
   * Client side parameters used for mediation.
   */
  var mediationClientSideParameters: Map<String, Any>? = null
}
