/*
 * Thrown when the remote configuration cannot be fetched.
 */
package com.callara.displaysdk.exception

internal class SASRemoteConfigException(message: String) : Exception(message)
