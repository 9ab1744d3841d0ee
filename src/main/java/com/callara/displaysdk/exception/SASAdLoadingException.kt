/*
 * Thrown when no ad of a response could be loaded.
 */
package com.callara.displaysdk.exception

internal class SASAdLoadingException(message: String) : Exception(message)
