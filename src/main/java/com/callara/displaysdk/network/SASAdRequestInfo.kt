package com.callara.displaysdk.network

import android.location.Location

import com.callara.displaysdk.bidding.SASBiddingCurrency
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfig

/**
 * Container class used to store all information to build an ad request
 *
 * @param adPlacement target ad placement
 */
internal class SASAdRequestInfo(
    val adPlacement: SASAdPlacement,
    val dsaConfig: SASDigitalServiceActConfig?,
    val location: Location? = null,
    val biddingCurrency: SASBiddingCurrency? = null,
    val timestamp: String = System.currentTimeMillis().toString() // Each request has its own timestamp value
)
