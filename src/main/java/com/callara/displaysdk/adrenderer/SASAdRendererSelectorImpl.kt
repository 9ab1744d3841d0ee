/*
 * Picks a renderer for an incoming ad by building typed ad models in a fixed order: HTML, then
 * VPAID, then native video. Any Exception thrown during an attempt moves on to the next format, so
 * the first format that succeeds wins. If all three fail, a SASInvalidAdException is thrown. The
 * managers and configuration are passed unchanged to whichever renderer is built.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.exception.SASInvalidAdException
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.model.SASHtmlAd
import com.callara.displaysdk.model.SASNativeVideoAd
import com.callara.displaysdk.model.SASVpaidAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

/**
 * Holds no state, so one instance can select renderers for any number of ads.
 */
class SASAdRendererSelectorImpl : SASAdRendererSelector {

    override fun selectRenderer(
        ad: SASAd,
        remoteLoggerManager: SASRemoteLoggerManager,
        openMeasurementManager: SCSOpenMeasurementManager,
        customerFeedbackController: SCSCustomerFeedbackController?,
        rendererConfiguration: SASAdRendererConfiguration,
        contextInfo: SASContextInfo
    ): SASAdRenderer {
        // Try each ad format in turn until one can be parsed from the ad
        return try {
            // Exceptions from this constructor, not only from createHtmlAd, also lead to the VPAID
            // attempt; only this renderer receives contextInfo.
            SASHtmlAdRenderer(
                SASHtmlAd.createHtmlAd(ad),
                remoteLoggerManager,
                openMeasurementManager,
                customerFeedbackController,
                rendererConfiguration,
                contextInfo
            )
        } catch (exception: Exception) {
            try {
                // Reached only when the HTML attempt threw.
                SASVpaidAdRenderer(
                    SASVpaidAd.createVpaidAd(ad),
                    remoteLoggerManager,
                    openMeasurementManager,
                    customerFeedbackController,
                    rendererConfiguration
                )
            } catch (exception: Exception) {
                try {
                    // Native video is the last format tried.
                    SASNativeVideoAdRenderer(
                        SASNativeVideoAd.createNativeVideoAd(ad),
                        remoteLoggerManager,
                        openMeasurementManager,
                        customerFeedbackController,
                        rendererConfiguration
                    )
                } catch (exception: Exception) {
                    // The three caught exceptions are not attached, so the caller sees only this
                    // message.
                    throw SASInvalidAdException(
                        "The received ad is not valid! Check that your placement is valid and that your SDK is up-to-date."
                    )
                }
            }
        }
    }
}
