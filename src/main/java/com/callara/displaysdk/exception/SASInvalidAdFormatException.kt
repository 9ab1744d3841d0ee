/*
 * Thrown when the response's ad format is not the expected one; may carry the URL to call when no ad is shown.
 */
package com.callara.displaysdk.exception

internal class SASInvalidAdFormatException(message: String, val noAdUrl: String? = null) : Exception(message)
