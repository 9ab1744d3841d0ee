/*
 * Holds a bid's CPM amount together with the currency it is quoted in.
 */
package com.callara.displaysdk.bidding

data class SASBiddingAdPrice(val cpm: Double, val currency: SASBiddingCurrency)
