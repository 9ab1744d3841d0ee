/*
 * Loads ads in two phases: an ad call that gets a response from the ad provider, and a rendering
 * step that picks an adapter, sets up the lifecycle controller and fills the customer feedback
 * info. loadAd runs both phases under one timeout, while loadBiddingAd runs only the call and
 * renderBiddingAd renders only a bidding response it was given. The noAdUrl field links the
 * phases: the response sets it, successful rendering clears it, convertException may reset it from
 * an exception, and loadAd's finally block fires it as a pixel. Every failure leaves the public
 * methods as a typed SASException.
 */
package com.callara.displaysdk.adloading

import com.callara.displaysdk.adadapter.SASAdAdapter
import com.callara.displaysdk.adadapter.SASAdAdapterSelector
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adprovider.SASAdProvider
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackInfo
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.SCSCustomerFeedbackRemoteLogger
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManagerInterface
import com.callara.displaysdk.coresdkdisplay.util.location.SCSLocationManager
import com.callara.displaysdk.coresdkdisplay.util.location.SCSLocationManagerImpl
import com.callara.displaysdk.exception.SASAdCallFailureException
import com.callara.displaysdk.exception.SASAdCallTimeoutException
import com.callara.displaysdk.exception.SASAdLoadingException
import com.callara.displaysdk.exception.SASAdLoadingTimeoutException
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.exception.SASException.Type
import com.callara.displaysdk.exception.SASInvalidAdException
import com.callara.displaysdk.exception.SASInvalidAdFormatException
import com.callara.displaysdk.exception.SASJSONException
import com.callara.displaysdk.exception.SASNoAdException
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdResponse
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remoteconfig.SASRemoteConfigManager
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.util.SASConfigurationInterface

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * This internal class is responsible for loading the ads.
 *
 * Internal usage.
 */
internal class SASAdLoadingManagerImpl(
    private val adProvider: SASAdProvider,
    private val adapterSelector: SASAdAdapterSelector,
    private val adLifecycleController: SASAdLifecycleController,

    /**
     * The [SASRemoteConfigManager] instance to inject
     */
    private val remoteConfigManager: SASRemoteConfigManager,
    /**
     * The [SASRemoteLoggerManager] instance to inject
     */
    private val remoteLoggerManager: SASRemoteLoggerManager,
    private val openMeasurementManager: SCSOpenMeasurementManager,
    private val customerFeedbackRemoteLogger: SCSCustomerFeedbackRemoteLogger,
    private val customerFeedbackController: SCSCustomerFeedbackController,
    private val contextInfo: SASContextInfo,
    private val sdkConfiguration: SASConfigurationInterface,

    private val locationManager: SCSLocationManager = SCSLocationManagerImpl(sdkConfiguration.locationManagerDataSource, contextInfo.identity),
    private val pixelManager: SCSPixelManagerInterface = SCSPixelManager.getSharedInstance(null)
) : SASAdLoadingManager {

    /**
     * URL to notify when no ad ends up shown. It is set by adCallResolution from the response,
     * cleared by adRendering on success and possibly overwritten by convertException, so a
     * non-null value at the end of loadAd means the load failed after the ad call.
     */
    private var noAdUrl : String? = null

    override suspend fun <T : SASAdAdapter> loadAd(
        adPlacement: SASAdPlacement,
        expectedAdapterInterface: Class<T>,
        expectedFormatTypes: List<SASAdFormatType>,
        adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories?
    ): T {
        // Runs before the try, so the IllegalStateException from an unconfigured SDK reaches the
        // caller unconverted and no pixel fires.
        checkSdkIsConfigured()
        // Cleared for each load, so a URL left by an earlier failed load never fires again.
        noAdUrl = null

        return try {
            // A single timeout covers the remote config fetch, the ad call and rendering together;
            // running past it makes withTimeout throw TimeoutCancellationException, which
            // convertException turns into a TIMEOUT.
            withTimeout(sdkConfiguration.adCallTimeout) {
                val remoteConfig = remoteConfigManager.getRemoteConfig(adPlacement.siteId)

                val response = adCallResolution(adPlacement, expectedFormatTypes, remoteConfig, false)

                adRendering(
                    adPlacement,
                    response,
                    expectedAdapterInterface,
                    adAdapterCustomizationFactories,
                    remoteConfig,
                    false
                )
            }
        } catch (e: Exception) {
            // convertException may set noAdUrl as a side effect, and it runs before the finally
            // block, so that block sees the URL taken from the exception.
            throw convertException(e)
        } finally {
            // The finally block also runs on success, but adRendering has set noAdUrl to null by
            // then, so the pixel fires only on failure; blank URLs are skipped.
            noAdUrl?.let {
                if(it.isNotBlank()) {
                    pixelManager.callPixel(it, true)
                }
            }
        }
    }

    /**
     * Runs only the ad call phase with the bidding flag set and returns the raw response for later
     * rendering; unlike loadAd, it never fires the no-ad pixel.
     */
    override suspend fun loadBiddingAd(
        adPlacement: SASAdPlacement,
        expectedFormatTypes: List<SASAdFormatType>,
    ): SASAdResponse {
        checkSdkIsConfigured()

        return try {
            withTimeout(sdkConfiguration.adCallTimeout) {
                val remoteConfig = remoteConfigManager.getRemoteConfig(adPlacement.siteId)

                adCallResolution(adPlacement, expectedFormatTypes, remoteConfig, true)
            }
        } catch (e: Exception) {
            throw convertException(e)
        }
    }

    override suspend fun <T : SASAdAdapter> renderBiddingAd(
        biddingAdResponse: SASBiddingAdResponse,
        expectedAdapterInterface: Class<T>
    ): T {
        checkSdkIsConfigured()

        return try {
            withTimeout(sdkConfiguration.adCallTimeout) {
                // The response is marked consumed before the config fetch and rendering, so one
                // that fails to render cannot be retried: a second call throws
                // SASAdLoadingException, which becomes AD_LOADING_ERROR.
                if (biddingAdResponse.isConsumed) {
                    throw SASAdLoadingException("Bidding ad response was already consumed")
                } else {
                    biddingAdResponse.isConsumed = true
                }

                val remoteConfig = remoteConfigManager.getRemoteConfig(biddingAdResponse.adPlacement.siteId)

                // Stamps the logger with the bidding response's creation date before any rendering
                // events are logged.
                remoteLoggerManager.setCurrentBiddingResponseDate(biddingAdResponse.creationDate)

                adRendering(
                    biddingAdResponse.adPlacement,
                    biddingAdResponse.adResponse,
                    expectedAdapterInterface,
                    adAdapterCustomizationFactories = null,
                    remoteConfig,
                    true
                )
            }
        } catch (e: Exception) {
            throw convertException(e)
        }
    }

    /**
     * Check if the Sdk is configured.
     * @throws IllegalStateException if the configuration isn't done.
     * @see SASConfiguration
     */
    private fun checkSdkIsConfigured() {
        // check throws IllegalStateException with this message when isConfigured is false.
        check(sdkConfiguration.isConfigured) {
            "The Callara Display SDK is not yet configured for this application. " +
                "Please make sure you call 'SASConfiguration.configure(CONTEXT)' " +
                "before making any ad call."
        }
    }

    private suspend fun adCallResolution(
        adPlacement: SASAdPlacement,
        expectedFormatTypes: List<SASAdFormatType>,
        remoteConfig: SCSRemoteConfig,
        isInappBidding: Boolean
    ) : SASAdResponse {

        // The logger is configured before requestAds because the same manager is passed to the
        // provider and logs during the call.
        remoteLoggerManager.configure(remoteConfig.loggerConfig, remoteConfig.smartConfig.networkId, remoteConfig.smartConfig.adCallBaseUrl, isInappBidding)

        // Feedback settings are optional; when the remote config has none, the controller and
        // endpoint keep whatever values they held before.
        remoteConfig.creativeFeedbackConfig?.let { feedbackConfig ->
            customerFeedbackRemoteLogger.setLoggerEndPoint(feedbackConfig.loggerUrl)
            customerFeedbackController.setReasons(feedbackConfig.reasons)
            customerFeedbackController.setWhyThisAdUrl(feedbackConfig.whyThisAdUrl)
        }

        val response = adProvider.requestAds(
            adPlacement,
            remoteConfig,
            expectedFormatTypes,
            remoteLoggerManager,
            locationManager,
            sdkConfiguration.digitalServiceActConfig
        )

        // Kept so that if rendering later fails in loadAd, the finally block can still report the
        // no-ad URL that came with this response.
        noAdUrl = response.noAdUrl

        return response
    }

    private suspend fun <T : SASAdAdapter> adRendering(
        adPlacement: SASAdPlacement,
        adResponse: SASAdResponse,
        expectedAdapterInterface: Class<T>,
        adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories?,

        remoteConfig: SCSRemoteConfig,
        isInappBidding: Boolean
    ) : T {

        // Configured again here because renderBiddingAd reaches rendering without going through
        // adCallResolution.
        remoteLoggerManager.configure(remoteConfig.loggerConfig, remoteConfig.smartConfig.networkId, remoteConfig.smartConfig.adCallBaseUrl, isInappBidding)
        // Marks the start of rendering for this placement before adapter selection can fail and
        // log an error.
        remoteLoggerManager.adRenderingDidStart(adPlacement)

        // Select and initialize an adapter.
        val selectResponse = adapterSelector.selectAdapter(
            expectedAdapterInterface = expectedAdapterInterface,
            ads = adResponse.ads,
            remoteLoggerManager = remoteLoggerManager,
            openMeasurementManager = openMeasurementManager,
            customerFeedbackController = customerFeedbackController,
            contextInfo = contextInfo,
            adAdapterCustomizationFactories = adAdapterCustomizationFactories
        )

        // The controller must know the selected base ad and config before the adapter receives it;
        // only then is onAdLoaded signalled.
        adLifecycleController.configure(selectResponse.selectedBaseAd, remoteConfig)

        selectResponse.selectedAdapter.onAdLifecycleConfigured(adLifecycleController)
        adLifecycleController.onAdLoaded()

        // Success is logged only after the adapter and lifecycle controller are wired up, so any
        // earlier failure goes through convertException instead.
        remoteLoggerManager.logAdLoadingSuccess()

        // Feedback info describes the ad actually selected; a missing insertion id is sent as "0",
        // and the three primary SDK fields are null when no secondary implementation info is
        // configured.
        customerFeedbackController.setInfo(SCSCustomerFeedbackInfo(
            siteId = adPlacement.siteId.toInt(),
            pageIdOrName = adPlacement.pageId.toString(),
            formatId = adPlacement.formatId.toInt(),
            keywordTargeting = adPlacement.keywordTargeting,
            formatType = selectResponse.selectedAd.formatType.value,
            networkId = remoteConfig.smartConfig.networkId,
            insertionId = selectResponse.selectedAd.insertionId ?: "0",
            extraParameters = selectResponse.selectedAd.extraParameters,
            sdkName = contextInfo.libraryInfo.name,
            sdkVersion = contextInfo.libraryInfo.version,
            sdkVersionId = contextInfo.libraryInfo.databaseVersionId,
            isPrimarySdk = sdkConfiguration.secondaryImplementationInfo == null,
            identity = contextInfo.identity,
            primarySdkName = sdkConfiguration.secondaryImplementationInfo?.primarySdkName,
            primarySdkVersion = sdkConfiguration.secondaryImplementationInfo?.primarySdkVersion,
            mediationAdapterVersion = sdkConfiguration.secondaryImplementationInfo?.mediationAdapterVersion
        ))

        customerFeedbackController.setDigitalServiceActRawConfig(selectResponse.selectedAd.dsaConfig?.rawConfig)

        // Clearing the URL marks the load as successful, so loadAd's finally block sends no pixel.
        noAdUrl = null

        return selectResponse.selectedAdapter
    }

    /**
     * Maps internal failures to public SASException types; only timeout cancellation, invalid-ad,
     * loading and unknown errors are sent to the remote logger here.
     */
    private fun convertException(e: Exception) = when (e) {
        is SASAdCallTimeoutException,
        is SASAdLoadingTimeoutException -> SASException(Type.TIMEOUT, e.message)

        is TimeoutCancellationException -> {
            // This is the exception withTimeout throws when the overall timeout expires; it is
            // logged, and its message is not passed on.
            remoteLoggerManager.logAdLoadingTimeout(e)
            SASException(Type.TIMEOUT)
        }

        is SASAdCallFailureException -> SASException(Type.AD_CALL_ERROR, e.message)

        is SASNoAdException -> SASException(Type.NO_AD)

        is SASInvalidAdFormatException -> {
            // Assigned unconditionally, so an exception without a URL clears any value the
            // response had set.
            noAdUrl = e.noAdUrl
            SASException(Type.INVALID_FORMAT_TYPE, e.message)
        }

        is SASJSONException -> SASException(Type.AD_LOADING_ERROR, e.message)

        is SASInvalidAdException,
        is SASAdLoadingException -> {
            // Unlike the invalid-format case, the earlier URL is kept when the exception carries
            // none: a response URL "a" followed by an SASInvalidAdException with null leaves "a".
            if(e is SASInvalidAdException && e.noAdUrl != null) {
                noAdUrl = e.noAdUrl
            }

            remoteLoggerManager.logAdLoadingError(e)
            SASException(Type.AD_LOADING_ERROR, e.message)
        }

        else -> {
            // Any exception not matched above is logged and reported as UNKNOWN_ISSUE, keeping its
            // message.
            remoteLoggerManager.logAdLoadingError(e)
            SASException(Type.UNKNOWN_ISSUE, e.message)
        }
    }
}
