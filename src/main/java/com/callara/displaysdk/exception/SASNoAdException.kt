/*
 * Thrown when the ad call returns no ad.
 */
package com.callara.displaysdk.exception

internal class SASNoAdException(message: String) : Exception(message)
