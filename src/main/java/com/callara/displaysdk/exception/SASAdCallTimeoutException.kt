/*
 * Thrown when the ad call does not answer in time.
 */
package com.callara.displaysdk.exception

internal class SASAdCallTimeoutException(message: String) : Exception(message)
