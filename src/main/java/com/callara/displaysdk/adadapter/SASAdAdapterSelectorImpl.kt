/*
 * Tries a priority-ordered list of ads one at a time and returns the first whose adapter class is
 * found by name, implements the expected interface and loads without throwing. For each ad it
 * primes the shared remote logger manager with that ad's fields, creates the adapter by reflection
 * and awaits its loadAd. Failures are recorded and reported, and VAST ads also fire error pixels,
 * before the next ad is tried. A timeout ends the search at once, and running out of ads throws
 * with a per-ad error summary.
 */
package com.callara.displaysdk.adadapter

import android.content.Context

import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSVastErrorRemoteLogger
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants
import com.callara.displaysdk.exception.SASAdLoadingException
import com.callara.displaysdk.exception.SASAdLoadingTimeoutException
import com.callara.displaysdk.exception.SASInvalidAdapterException
import com.callara.displaysdk.exception.SASMediationErrorException
import com.callara.displaysdk.exception.SASMediationNoFillException
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASBaseAd
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLogger
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.util.SASLog
import com.callara.displaysdk.vast.SASVastErrorHandler
import com.callara.displaysdk.vast.SASVastErrorHandlerImpl

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The default factory wraps the logger in a SASVastErrorHandlerImpl; passing another factory
 * changes how VAST errors are fired.
 */
class SASAdAdapterSelectorImpl(
    private val context: Context,
    private val vastErrorHandlerFactory: (SCSVastErrorRemoteLogger) -> SASVastErrorHandler
    = { scsVastErrorRemoteLogger ->
        SASVastErrorHandlerImpl(scsVastErrorRemoteLogger)
    }
) : SASAdAdapterSelector {

    override suspend fun <T : SASAdAdapter> selectAdapter(
        expectedAdapterInterface: Class<T>,
        ads: List<SASAd>,
        remoteLoggerManager: SASRemoteLoggerManager,
        openMeasurementManager: SCSOpenMeasurementManager,
        customerFeedbackController: SCSCustomerFeedbackController,
        contextInfo: SASContextInfo,
        adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories?
    ): SASAdAdapterSelectorResponse<T> {
        // The remote logger manager is itself passed as the SCSVastErrorRemoteLogger, so pixels
        // and logs go through the same manager.
        val vastErrorHandler: SASVastErrorHandler =
            vastErrorHandlerFactory(remoteLoggerManager)

        // Holds one insertion id and exception pair per failed ad, in the order tried; both final
        // error messages read it.
        val encounteredExceptions: ArrayList<Pair<String?, Exception>> = ArrayList()
        // Mediation errors go to logMediationError, and anything that is neither a mediation error
        // nor a no-fill goes to logInvalidAdAdapterError, so a plain no-fill is only recorded and
        // debug-logged.
        fun SASAd.handleException(exception: Exception) {
            encounteredExceptions.add(insertionId to exception)
            SASLog.logDebug("SASAdAdapterSelectorImpl", exception.toString())
            when (exception) {
                is SASMediationErrorException -> remoteLoggerManager.logMediationError(exception)
                !is SASMediationNoFillException -> remoteLoggerManager.logInvalidAdAdapterError(
                    exception
                )
            }
            // Skipped when vastMarkup is null, so non-VAST ads fire no pixel.
            vastMarkup?.let {
                // Fire the general linear error to the VAST error pixels.
                vastErrorHandler.fireError(
                    SCSVastConstants.VastError.VAST_LINEAR_ERROR_GENERAL,
                    vastErrorPixelUrls,
                    it
                )
            }
        }

        // forEach is inline, so the return below leaves selectAdapter with the first ad that
        // loads, and later ads are never tried.
        ads.forEach { ad: SASAd ->
            try {

                val baseAd = SASBaseAd.createBaseAd(ad)

                // Prepare remote logger manager for loggin behaviour.
                remoteLoggerManager.setCurrentAdExtraParameters(ad.extraParameters)
                remoteLoggerManager.setCurrentAdFormatType(ad.formatType)
                remoteLoggerManager.setCurrentAdAdapterClassName(ad.adapterClassName)
                // A null channel type is passed on as -1 rather than skipped, so the channel type
                // is overwritten for every ad.
                ad.channelType.let {
                    remoteLoggerManager.setCurrentChannelType(
                        SASRemoteLogger.ChannelType.channelTypeForValue(it ?: -1))
                }
                // Cleared before each attempt so mediation parameters left by an earlier ad are
                // not attached to this ad's logs.
                @Suppress("IncorrectValue")
                remoteLoggerManager.setCurrentMediationParameters(null)

                // An unknown class name throws ClassNotFoundException here, which its own catch
                // below turns into a clearer message.
                val adapterClass: Class<*> = Class.forName(ad.adapterClassName)
                if (!expectedAdapterInterface.isAssignableFrom(adapterClass)) {
                    throw SASInvalidAdapterException(
                        "A $adapterClass was received but a subclass of $expectedAdapterInterface was expected."
                    )
                }

                // The unchecked cast is backed by the isAssignableFrom check; an adapter without a
                // no-argument constructor makes reflection throw, and the generic catch moves on
                // to the next ad.
                val adapter: T =
                    adapterClass
                        .getDeclaredConstructor()
                        .newInstance() as T

                val startTime = System.currentTimeMillis()
                adapter.loadAd(
                    context,
                    ad,
                    remoteLoggerManager,
                    openMeasurementManager,
                    customerFeedbackController,
                    contextInfo,
                    adAdapterCustomizationFactories)
                SASLog.logDebug(
                    "SASAdAdapterSelectorImpl",
                    "LoadAd for adapter ${ad.adapterClassName} took ${System.currentTimeMillis() - startTime} ms"
                )

                return SASAdAdapterSelectorResponse(adapter, ad, baseAd)
            } catch (e: TimeoutCancellationException) {
                // A timeout stops the selection: no further ad is tried.
                SASLog.logDebug("SASAdAdapterSelectorImpl", e.toString())
                // TimeoutCancellationException is itself an Exception, so this catch must stay
                // before the generic one, or a timeout would count as an ordinary failure and the
                // loop would go on.
                remoteLoggerManager.logAdLoadingTimeout(e)
                ad.vastMarkup?.let { vastMarkup ->
                    // Fire the media fetch timeout error to the VAST error pixels.
                    vastErrorHandler.fireError(
                        SCSVastConstants.VastError.VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT,
                        ad.vastErrorPixelUrls,
                        vastMarkup
                    )
                }
                var exceptionText: String =
                    "Timeout hit while loading ad whose insertion id is ${ad.insertionId}"
                SASLog.logDebug("SASAdAdapterSelectorImpl", exceptionText)
                if (encounteredExceptions.isNotEmpty()) {
                    exceptionText += "\nPreviously encountered error per ad:\n"
                    // For example, earlier failures with insertion ids 12 and null add "-
                    // insertion id 12: <exception>" and "- insertion id unknown: <exception>".
                    encounteredExceptions.forEach { exceptionText += "- insertion id ${it.first ?: "unknown"}: ${it.second}\n" }
                }
                throw SASAdLoadingTimeoutException(exceptionText)
            } catch (e: CancellationException) {
                // A cancelled caller stops the selection; it is no failure of this ad.
                throw e
            } catch (e: ClassNotFoundException) {
                ad.handleException(
                    SASInvalidAdapterException(
                        "The ad whose insertion id is ${ad.insertionId} wants to use the adapter class '${ad.adapterClassName}', but this class can not be found. Please be sure your SDK is up-to-date."
                    )
                )
            } catch (e: Exception) {
                ad.handleException(e)
            }
        }

        // Reached only when every ad failed; with an empty ads list no detail section is added.
        var exceptionText =
            "No valid adapter could be found to successfully load and render an ad"
        if (encounteredExceptions.isNotEmpty()) {
            exceptionText += "\nDetailed error per ad:\n"
            encounteredExceptions.forEach { exceptionText += "- insertion id ${it.first ?: "unknown"}: ${it.second}\n" }
        }
        throw SASAdLoadingException(exceptionText)
    }
}
