package com.callara.displaysdk.network

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

/**
 * Performs ad calls and returns the raw ad response.
 */
internal interface SASAdCallManager {

    /**
     * Performs the ad call described by [adRequestInfo] and returns the raw response body.
     */
    suspend fun performAdCall(
        adRequestInfo: SASAdRequestInfo,
        remoteConfig: SCSRemoteConfig,
        remoteLoggerManager: SASRemoteLoggerManager
    ): String
}
