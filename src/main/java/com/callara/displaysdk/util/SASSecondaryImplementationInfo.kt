package com.callara.displaysdk.util

/**
 * Information about the mediation secondary SDK used.
 *
 * @param primarySdkName the primary SDK name.
 * @param primarySdkVersion the primary SDK version.
 * @param mediationAdapterVersion the mediation adapter version.
 */
public data class SASSecondaryImplementationInfo(
    val primarySdkName: String,
    val primarySdkVersion: String,
    val mediationAdapterVersion: String
)
