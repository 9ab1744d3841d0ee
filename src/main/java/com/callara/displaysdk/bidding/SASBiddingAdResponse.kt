/*
 * Carries a bid's placement, price, format, internal ad response and creation time.
 */
package com.callara.displaysdk.bidding

import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdResponse

class SASBiddingAdResponse(val adPlacement: SASAdPlacement, val price: SASBiddingAdPrice, val formatType: SASBiddingAdFormatType, internal val adResponse: SASAdResponse, internal val creationDate: Long) {
    /**
     * Starts false, and only internal code can set it.
     */
    var isConsumed = false
        internal set
}
