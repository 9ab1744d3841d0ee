package com.callara.displaysdk.model

/**
 * Data class that represents the body of an ad call response.
 */
data class SASAdResponse(
  val ads: List<SASAd>,
  val noAdUrl: String?
)
