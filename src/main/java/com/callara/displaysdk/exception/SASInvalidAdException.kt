/*
 * Thrown when an ad cannot be parsed or rendered; may carry the URL to call when no ad is shown.
 */
package com.callara.displaysdk.exception

internal class SASInvalidAdException(message: String, val noAdUrl: String? = null) : Exception(message)
