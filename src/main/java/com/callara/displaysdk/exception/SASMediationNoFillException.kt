/*
 * Thrown when a mediation adapter has no ad to deliver.
 */
package com.callara.displaysdk.exception

internal class SASMediationNoFillException(message: String) : Exception(message)
