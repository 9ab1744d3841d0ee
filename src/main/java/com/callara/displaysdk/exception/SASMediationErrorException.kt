/*
 * Thrown when a mediation adapter fails to load its ad.
 */
package com.callara.displaysdk.exception

internal class SASMediationErrorException(message: String) : Exception(message)
