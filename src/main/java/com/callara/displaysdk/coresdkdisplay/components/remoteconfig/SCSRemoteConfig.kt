/*
 * Holds one remote configuration: its TTL, the "smart" part (network, ad call base URL and extra
 * ad call parameters, latest SDK version), the optional remote logger and creative feedback
 * settings, and the answer's status code and version.
 */
package com.callara.displaysdk.coresdkdisplay.components.remoteconfig

import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackReason
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.RemoteConfig.Smart.adCallAdditionalParameters as Keys

class SCSRemoteConfig(
    val ttl: Long,
    val loggerConfig: LoggerConfig?,
    val smartConfig: SmartConfig,
    val creativeFeedbackConfig: CreativeFeedbackConfig?,
    val statusCode: Int,
    val version: String
) {

    /**
     * The IAB framework ids of the SDK parameters joined with commas ("1,2,3"), or null if none.
     */
    val iabFrameworksIfAny: String?
        get() = (smartConfig.adCallAdditionalParameters?.sdkParameters?.get(Keys.IAB_FRAMEWORKS) as? List<*>)
            ?.joinToString(",")

    class SmartConfig(
        val networkId: Long,
        val adCallBaseUrl: String,
        val adCallAdditionalParameters: AdCallParameters?,
        val latestSdkVersionId: Int,
        val latestSdkMessage: String
    ) {

        /**
         * The publisher parameters hold the server's "get" and "post" maps; the SDK parameters
         * (iabFrameworks, omidpn, omidpv...) go with the POSTed ones.
         */
        class AdCallParameters(
            val publisherParameters: Map<String, Any>,
            val sdkParameters: Map<String, Any>
        ) {
            val getParameters: Map<*, *>?
                get() = publisherParameters[Keys.GET] as? Map<*, *>

            @Suppress("UNCHECKED_CAST")
            val postParameters: Map<String, Any>
                get() = (publisherParameters[Keys.POST] as? Map<String, Any> ?: mapOf()) + sdkParameters
        }
    }

    /**
     * A missing level in [samplingRates] is read as -1 by the remote logger.
     */
    class LoggerConfig(
        val endPointUrl: String?,
        val minLogLevel: SCSRemoteLog.LogLevel,
        val samplingRates: Map<SCSRemoteLog.LogLevel, Int>
    )

    class CreativeFeedbackConfig(
        val loggerUrl: String,
        val reasons: List<SCSCustomerFeedbackReason>,
        val whyThisAdUrl: String
    )
}
