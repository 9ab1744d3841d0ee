/*
 * Describes the loaded ad and the SDK that loaded it, as the customer feedback log reports them.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentityInterface

class SCSCustomerFeedbackInfo(
    val siteId: Int,
    val pageIdOrName: String,
    val formatId: Int,
    val keywordTargeting: String?,
    val formatType: Int,
    val networkId: Long,
    val insertionId: String,
    val extraParameters: Map<String, *>?,
    val sdkName: String,
    val sdkVersion: String,
    val sdkVersionId: Int,
    val isPrimarySdk: Boolean,
    val identity: SCSIdentityInterface,
    val primarySdkName: String?,
    val primarySdkVersion: String?,
    val mediationAdapterVersion: String?,
)
