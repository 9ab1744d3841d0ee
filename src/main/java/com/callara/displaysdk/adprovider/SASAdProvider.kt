package com.callara.displaysdk.adprovider

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.util.location.SCSLocationManager
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdResponse
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfig
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

/**
 * Provides the ads of a placement: performs the ad call and returns its parsed response.
 */
internal interface SASAdProvider {

    /**
     * Requests the ads of [adPlacement] and returns those matching [expectedFormatTypes].
     */
    suspend fun requestAds(
        adPlacement: SASAdPlacement,
        remoteConfig: SCSRemoteConfig,
        expectedFormatTypes: List<SASAdFormatType>,
        remoteLoggerManager: SASRemoteLoggerManager,
        locationManager: SCSLocationManager,
        dsaConfig: SASDigitalServiceActConfig?
    ): SASAdResponse
}
