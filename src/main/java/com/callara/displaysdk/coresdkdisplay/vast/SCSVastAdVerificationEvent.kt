package com.callara.displaysdk.coresdkdisplay.vast

/**
 * A tracking URL of a Verification element, such as the verificationNotExecuted one.
 */
data class SCSVastAdVerificationEvent(val eventName: String, val eventUrl: String)
