/*
 * Thrown when no adapter can be created or loaded for an ad.
 */
package com.callara.displaysdk.exception

internal class SASInvalidAdapterException(message: String) : Exception(message)
