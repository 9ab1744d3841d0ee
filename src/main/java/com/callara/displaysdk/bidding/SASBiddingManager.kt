/*
 * Runs a bidding auction for one placement and format without displaying the winning ad, and
 * reports the price and ad through a listener. loadAd refuses to start while an earlier job is
 * unfinished; otherwise it launches a coroutine on the IO dispatcher that calls loadAdCoroutine.
 * loadAdCoroutine builds context info, a remote logger, a lifecycle controller and a loading
 * manager for each load from the injectable factories, then turns the first returned ad into a
 * SASBiddingAdResponse. Results and errors are posted to a Handler bound to the thread that last
 * called loadAd. currentLoadingJob is the only state kept between calls and blocks overlapping
 * loads.
 */
package com.callara.displaysdk.bidding

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.callara.displaysdk.adadapter.SASAdAdapterSelectorImpl
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.adloading.SASAdLoadingManager
import com.callara.displaysdk.adloading.SASAdLoadingManagerImpl
import com.callara.displaysdk.adprovider.SASAdProviderImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.SCSCustomerFeedbackRemoteLoggerImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdResponse
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.network.SASAdCallManagerImpl
import com.callara.displaysdk.remoteconfig.SASRemoteConfigManagerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import com.callara.displaysdk.util.SASClickThroughManagerImpl
import com.callara.displaysdk.util.SASConfiguration
import com.callara.displaysdk.util.SASConfigurationInterface
import com.callara.displaysdk.util.SASLibraryInfo
import com.callara.displaysdk.util.SASLog
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads ads for bidding with the given format and ad placement.
 *
 * The loading process differs from traditional ad loading :
 * - Calling [loadAd] loads the ad, but doesn't display it.
 * - [SASBiddingAdResponse] is received and contains informations about the ad (price and ad format).
 *
 * @param context The context for which this bidding ad manager is created.
 * @property adPlacement The ad placement.
 * @property formatType The ad format type.
 * @property currency The bidding ad currency to filter on.
 */
class SASBiddingManager internal constructor(
    context: Context,
    val adPlacement: SASAdPlacement,
    val formatType: SASBiddingAdFormatType,
    val currency: SASBiddingCurrency,
    private val sasConfiguration: SASConfigurationInterface = SASConfiguration,
    // Factories building the loading components, replaceable through the constructor
    private val adLoadingManagerFactory: (SASContextInfo, SASAdLifecycleController, SASRemoteLoggerManager) -> SASAdLoadingManager =
        { contextInfo, adLifecycleController, remoteLoggerManager ->
            val customerFeedbackRemoteLogger = SCSCustomerFeedbackRemoteLoggerImpl()
            SASAdLoadingManagerImpl(
                SASAdProviderImpl(
                    SASAdCallManagerImpl(contextInfo),
                    sasConfiguration.adCallTimeout,
                    currency
                ),
                SASAdAdapterSelectorImpl(context),
                adLifecycleController,
                SASRemoteConfigManagerImpl(context),
                remoteLoggerManager,
                SCSOpenMeasurementManager.getInstance(),
                customerFeedbackRemoteLogger,
                SCSCustomerFeedbackControllerImpl(
                    context,
                    contextInfo.libraryInfo.version,
                    customerFeedbackRemoteLogger,
                    SASCustomerFeedbackButtonView(context),
                    clickthroughHandler = { SASClickThroughManagerImpl(context).open(it) }
                ),
                contextInfo,
                sasConfiguration
            )
        },
    private val remoteLoggerManagerFactory: (SASAdFormatType, SASContextInfo, SASConfigurationInterface) -> SASRemoteLoggerManager = { adFormatType, contextInfo, configuration ->
        SASRemoteLoggerManagerImpl(
            adFormatType,
            contextInfo,
            configuration
        )
    },
    private val getCreationTimeLambda: () -> Long = { Date().time }
) {

    // Gives the four-argument form with the default configuration and default factories, for
    // callers that cannot use Kotlin default arguments, such as Java code.
    constructor(
        context: Context,
        adPlacement: SASAdPlacement,
        formatType: SASBiddingAdFormatType,
        currency: SASBiddingCurrency
    ) : this(context, adPlacement, formatType, currency, SASConfiguration)

    // Both callbacks run through listenerHandler, so they arrive on the looper of the thread that
    // called loadAd, or on the main looper if that thread has none.
    interface BiddingManagerListener {
        /** Called when the bidding ad manager successfully loaded an ad.
         *
         * @param biddingAdResponse The bid response
         */
        fun onBiddingManagerAdLoaded(biddingAdResponse: SASBiddingAdResponse)

        /** Called when the bidding ad manager did fail to load an ad.
         *
         * @param e The exception that occurred during ad loading.
         */
        fun onBiddingManagerAdFailedToLoad(e: SASException)
    }

    /**
     * The listener to be notified of the ad loading results of this ad manager.
     */
    var biddingManagerListener: BiddingManagerListener? = null
    // Set here at construction and replaced on every loadAd call, so only the handler from the
    // latest call delivers results.
    private var listenerHandler: Handler =
        Handler(Looper.myLooper() ?: Looper.getMainLooper())

    // The identity, app util and lifecycle controller get the application context, but the default
    // loading factory still captures the constructor context itself.
    private val applicationContext: Context = context.applicationContext

    // Non-null and not completed only while a load is running; the launched coroutine sets it back
    // to null when it finishes.
    private var currentLoadingJob: Job? = null

    /**
     * Load an ad for bidding (an auction will be played but the associated ad will not be displayed).
     */
    fun loadAd() {

        // Captured again before the pending check so that even the rejection callback reaches the
        // current caller's thread.
        listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

        // A null job gives null, which is not equal to false, so a first call goes ahead; only a
        // live job that is not yet complete rejects the call.
        if (currentLoadingJob?.isCompleted == false) {
            // The rejection is posted rather than called directly, so the listener never runs
            // inside loadAd itself.
            listenerHandler.post {
                val exception = SASException(SASException.Type.PENDING_AD_LOADING)
                SASLog.logError("SASBiddingManager did fail to load ad: $exception")
                biddingManagerListener?.onBiddingManagerAdFailedToLoad(exception)
            }
            return
        }

        // Here the previous job is null or already completed, so cancelling it does not stop a
        // running load.
        reset()

        // A new scope on the IO dispatcher, tied to no lifecycle, so only reset can cancel this
        // work.
        currentLoadingJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // Runs the whole load on the IO thread; only SASException is caught below, and
                // both outcomes are posted back to the handler.
                val biddingAdResponse = loadAdCoroutine()
                listenerHandler.post {
                    SASLog.logInfo("SASBiddingManager did load ad successfully")
                    biddingManagerListener?.onBiddingManagerAdLoaded(biddingAdResponse)
                }
            } catch (e: SASException) {
                listenerHandler.post {
                    SASLog.logError("SASBiddingManager did fail to load ad: $e")
                    biddingManagerListener?.onBiddingManagerAdFailedToLoad(e)
                }
            }

            // clean up job
            currentLoadingJob = null
        }
    }

    // Builds fresh components for every load, so no logger, controller or loading manager is
    // reused between calls.
    private suspend fun loadAdCoroutine(): SASBiddingAdResponse {

        // The public bidding format becomes the internal format used by the logger and by the load
        // request.
        val internalFormatType = formatType.toInternalFormatType()

        val contextInfo = SASContextInfo(
            SASLibraryInfo,
            SCSLibraryInfo.getSharedInstance(),
            SCSDeviceInfo,
            SCSIdentity(applicationContext, sasConfiguration.publisherUserIdentifier),
            SCSAppUtil.getSharedInstance(applicationContext),
            SCSNetworkInfo.networkType
        )

        // The same logger instance goes to both the lifecycle controller and the loading manager.
        val remoteLoggerManager =
            remoteLoggerManagerFactory(internalFormatType, contextInfo, sasConfiguration)

        val lifecycleController = SASAdLifecycleControllerImpl(
            context = applicationContext,
            clickActivationDelayAfterExpand = 0L,
            remoteLoggerManager = remoteLoggerManager
        )

        val adLoadingManager =
            adLoadingManagerFactory(contextInfo, lifecycleController, remoteLoggerManager)

        // Asks for exactly one format; a SASException thrown here is outside the local try and
        // reaches the catch in loadAd unchanged.
        val adResponse = adLoadingManager.loadBiddingAd(
            adPlacement,
            listOf(internalFormatType)
        )

        // Any exception while building the response, from an empty ad list, a null price or
        // currency, or a failing currency conversion, becomes the single error below.
        try {
            // Only the first ad is used; an empty list throws here and ends in AD_LOADING_ERROR.
            val ad = adResponse.ads.first()
            // The price is built from the ad's CPM and currency string, and the response wraps
            // just that one ad. The creation time comes from getCreationTimeLambda, which by
            // default is the current time in epoch milliseconds.
            return SASBiddingAdResponse(
                adPlacement,
                SASBiddingAdPrice(
                    ad.biddingPriceCpm!!,
                    SASBiddingCurrency.fromString(ad.biddingPriceCurrency!!)
                ),
                formatType,
                SASAdResponse(listOf(ad), null),
                getCreationTimeLambda()
            )

        } catch (e: Exception) {
            // The caller only sees this type and message, not which check failed.
            throw SASException(
                SASException.Type.AD_LOADING_ERROR,
                "The received ad does not contain valid bidding price information"
            )
        }
    }

    /**
     * Reset the ad manager, stopping any ongoing ad loading task.
     */
    private fun reset() {
        // Cancelling a null job does nothing, and cancelling a completed job has no effect.
        currentLoadingJob?.cancel()
    }
}
