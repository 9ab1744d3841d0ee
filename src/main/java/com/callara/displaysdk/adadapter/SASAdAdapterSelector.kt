/*
 * Declares how to choose, from ads ordered by priority, the first one whose adapter implements a
 * requested interface and loads successfully. The choice comes back as that adapter together with
 * its ad.
 */
package com.callara.displaysdk.adadapter

import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

/**
 * The type parameter ties the returned SASAdAdapterSelectorResponse to the class passed as
 * expectedAdapterInterface, so callers get a typed adapter without casting.
 */
interface SASAdAdapterSelector {
    /**
     * Loads the first valid advert from [ads] and throws [SASAdLoadingException] or [SASAdLoadingTimeoutException] otherwise
     *
     * @param expectedAdapterInterface  Expected interface the loaded adapter should implement
     * @param ads                       Ads to render ordered by priority
     * @param remoteLoggerManager       The Remote logger manager.
     * @param openMeasurementManager    The Open Measurement manager.
     * @param customerFeedbackController The customer feedback controller.
     * @param contextInfo               The contextual information.
     * @param adAdapterCustomizationFactories The Ad adapter customization factories containing custom implementations. Can be null.
     */
    suspend fun <T : SASAdAdapter> selectAdapter(
        expectedAdapterInterface: Class<T>,
        ads: List<SASAd>,
        remoteLoggerManager: SASRemoteLoggerManager,
        openMeasurementManager: SCSOpenMeasurementManager,
        customerFeedbackController: SCSCustomerFeedbackController,
        contextInfo: SASContextInfo,
        adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories? = null
    ): SASAdAdapterSelectorResponse<T>
}
