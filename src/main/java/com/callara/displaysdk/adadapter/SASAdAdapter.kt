package com.callara.displaysdk.adadapter

import android.content.Context

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

/**
 * Interface that defines an adapter.
 * An adapter is a class that is responsible for handling the loading and managing an ad file.
 */
interface SASAdAdapter {
    /**
     * Loads the ad associated to this adapter.
     *
     * @param context                           The current context.
     * @param ad                                The ad model to render.
     * @param remoteLoggerManager               The Remote logger manager.
     * @param openMeasurementManager            The Open Measurement manager.
     * @param customerFeedbackController        The customer feedback controller.
     * @param contextInfo                       The contextual information.
     * @param adAdapterCustomizationFactories   The Ad adapter customization factories containing custom implementations. Can be null.
     */
    suspend fun loadAd(context: Context, ad: SASAd, remoteLoggerManager: SASRemoteLoggerManager, openMeasurementManager: SCSOpenMeasurementManager,
                                  customerFeedbackController: SCSCustomerFeedbackController, contextInfo: SASContextInfo,
                                  adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories? = null)

    /**
     * Called when the [SASAdLifecycleController] instance associated to this Ad has been fully configured.
     *
     * @param adLifecycleController The lifecycle controller.
     */
    fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController)

    /**
     * Called when the adapter is safe to destroy items.
     */
    fun onDestroy()

    /**
     * Returns the [SASAdInfo] object containing the fetched ad information.
     */
    fun getAdInfo(): SASAdInfo
}
