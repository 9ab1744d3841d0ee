/*
 * Reduces a generic SASAd to what a banner needs for display: integration type, width and height.
 * The companion's createBannerAd is the way in. It rejects any ad whose format is not BANNER with
 * SASInvalidAdException, and otherwise maps the raw integration integer through
 * integrationTypeForValue.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.exception.SASInvalidAdException

/**
 * Tangential class that represents a banner ad.
 * <p>
 * This class was introduced as a convenience tool. For now, it is only used to hold information on how an ad should be displayed.
 */
data class SASBannerAd (val bannerIntegrationType: BannerIntegrationType, val width: Int?, val height: Int?) {
  enum class BannerIntegrationType(val value: Int) {
    DEFAULT(0), VIDEO_HEADER_AD(1);

    companion object {
      /**
       * Only 1 yields VIDEO_HEADER_AD; null, 0 or 7 all yield DEFAULT, whose value is 0.
       */
      fun integrationTypeForValue(value: Int?): BannerIntegrationType {
        return when (value) {
          1 -> VIDEO_HEADER_AD
          else -> DEFAULT
        }
      }
    }
  }

  /**
   * Casts a {@link SASAd} object to an instance of {@link SASBannerAd}.
   * <p>
   * Used to cast an instance of a more generic object representing an ad to the more specific format of a {@link SASBannerAd}.
   *
   * @param ad The {@link SASAd} to cast into a {@link SASBannerAd}.
   * @return A {@link SASBannerAd} constructed from the {@link SASAd} passed as a param.
   * @throws SASInvalidAdException Indicates that the {@link SASAd} passed as param is not of {@link SASAdFormatType} BANNER (and thus cannot be cast as a {@link SASBannerAd}
   */
  companion object {
    fun createBannerAd(ad: SASAd): SASBannerAd {
      if (ad.formatType != SASAdFormatType.BANNER) {
        throw SASInvalidAdException("${SASAdFormatType.BANNER} format is expected but ${ad.formatType} ad format was received")
      } else {
        // Size comes from the ad's portrait dimensions only; no landscape values are read here.
        return SASBannerAd(
          bannerIntegrationType = BannerIntegrationType.integrationTypeForValue(ad.bannerIntegrationType),
          width = ad.portraitWidth,
          height = ad.portraitHeight
        )
      }
    }
  }
}
