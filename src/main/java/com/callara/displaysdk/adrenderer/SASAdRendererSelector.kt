package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

/**
 * Interface to select the correct SASAdRenderer.
 */
interface SASAdRendererSelector {

    /**
     * Selects the correct SASAdRenderer for the correct Ad.
     *
     * @param ad Ad received.
     * @param contextInfo The context information.
     * @param remoteLoggerManager The remote logger manager.
     * @param openMeasurementManager The open measurement manager.
     * @param customerFeedbackController The customer feedback controller.
     * @param rendererConfiguration The configuration for the ad.
     *
     * @return The correct SASAdRenderer, based on the Ad format.
     *
     * @throws com.callara.displaysdk.exception.SASInvalidAdException when the Ad format is not known or the Ad cannot be correctly parsed.
     */
    fun selectRenderer(ad: SASAd, remoteLoggerManager: SASRemoteLoggerManager, openMeasurementManager: SCSOpenMeasurementManager, customerFeedbackController: SCSCustomerFeedbackController?, rendererConfiguration: SASAdRendererConfiguration, contextInfo: SASContextInfo): SASAdRenderer
}
