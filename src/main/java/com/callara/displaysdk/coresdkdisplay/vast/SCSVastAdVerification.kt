package com.callara.displaysdk.coresdkdisplay.vast

/**
 * A Verification element: the vendor's scripts, its parameters and its tracking events.
 */
data class SCSVastAdVerification(
    val vendor: String?,
    val resources: List<SCSVastAdVerificationResource>,
    val trackingEvents: List<SCSVastAdVerificationEvent>,
    val verificationParameters: String?
)
