/*
 * Maps the public bidding format enum onto the internal ad format type, with UNKNOWN going to the
 * internal UNKNOWN.
 */
package com.callara.displaysdk.bidding

import com.callara.displaysdk.model.SASAdFormatType

enum class SASBiddingAdFormatType {
    BANNER, INTERSTITIAL, UNKNOWN;

    internal fun toInternalFormatType(): SASAdFormatType {
        return when (this) {
            BANNER -> SASAdFormatType.BANNER
            INTERSTITIAL -> SASAdFormatType.INTERSTITIAL
            else -> SASAdFormatType.UNKNOWN
        }
    }
}
