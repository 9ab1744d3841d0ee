/*
 * Thrown when the ad call request fails.
 */
package com.callara.displaysdk.exception

internal class SASAdCallFailureException(message: String) : Exception(message)
