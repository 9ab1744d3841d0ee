/*
 * Thrown when an ad adapter does not finish loading in time.
 */
package com.callara.displaysdk.exception

internal class SASAdLoadingTimeoutException(message: String) : Exception(message)
