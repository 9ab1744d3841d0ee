/*
 * Thrown when the ad call response is not valid JSON.
 */
package com.callara.displaysdk.exception

internal class SASJSONException(message: String) : Exception(message)
