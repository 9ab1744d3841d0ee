/*
 * Loads, shows and tracks one interstitial ad at a time, and forwards the ad's events to an
 * InterstitialManagerListener. loadAd reads adStatus to choose what to do: report an error, report
 * the ad that is already loaded, or reset and start a background load. The load builds context
 * info, a remote logger and a lifecycle controller, then asks a loading manager for an
 * interstitial adapter, using either the bidding response or the placement. The manager registers
 * itself as that adapter's listener and stores it. State lives in currentLoadingJob and
 * currentSelectedAdapter, and adStatus is derived from them; listener calls are posted on the
 * Handler captured by the most recent loadAd.
 */
package com.callara.displaysdk.ad.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.callara.displaysdk.adadapter.SASAdAdapterSelectorImpl
import com.callara.displaysdk.adadapter.SASInterstitialAdapter
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.adloading.SASAdLoadingManager
import com.callara.displaysdk.adloading.SASAdLoadingManagerImpl
import com.callara.displaysdk.adprovider.SASAdProviderImpl
import com.callara.displaysdk.bidding.SASBiddingAdResponse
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
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdStatus
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.network.SASAdCallManagerImpl
import com.callara.displaysdk.remoteconfig.SASRemoteConfigManagerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import com.callara.displaysdk.util.SASClickThroughManagerImpl
import com.callara.displaysdk.util.SASConfiguration
import com.callara.displaysdk.util.SASConfigurationInterface
import com.callara.displaysdk.util.SASConstants
import com.callara.displaysdk.util.SASLibraryInfo
import com.callara.displaysdk.util.SASLog

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * @suppress
 */
class SASInterstitialManager internal constructor(
    context: Context,
    val adPlacement: SASAdPlacement,
    val biddingAdResponse: SASBiddingAdResponse? = null,
    private val sasConfiguration: SASConfigurationInterface = SASConfiguration,
    private val adLifecycleControllerFactory: (SASRemoteLoggerManager) -> SASAdLifecycleController = { remoteLoggerManager ->
        SASAdLifecycleControllerImpl(
            context.applicationContext,
            SASConstants.Lifecycle.ClickActivationDelayAfterExpand.INTERSTITIAL_DELAY,
            remoteLoggerManager
        )
    },
    private val adLoadingManagerFactory: (SASContextInfo, adLifecycleController: SASAdLifecycleController, remoteLoggerManager: SASRemoteLoggerManager) -> SASAdLoadingManager =
        { contextInfo, lifecycleController, remoteLoggerManager ->
            val customerFeedbackRemoteLogger = SCSCustomerFeedbackRemoteLoggerImpl()

            SASAdLoadingManagerImpl(
                SASAdProviderImpl(
                    SASAdCallManagerImpl(contextInfo),
                    sasConfiguration.adCallTimeout
                ),
                SASAdAdapterSelectorImpl(context),
                lifecycleController,
                SASRemoteConfigManagerImpl(context.applicationContext),
                remoteLoggerManager,
                SCSOpenMeasurementManager.getInstance(),
                customerFeedbackRemoteLogger,
                SCSCustomerFeedbackControllerImpl(
                    context.applicationContext,
                    contextInfo.libraryInfo.version,
                    customerFeedbackRemoteLogger,
                    SASCustomerFeedbackButtonView(context.applicationContext),
                    { url ->
                        SASClickThroughManagerImpl(context.applicationContext).open(url)
                    }
                ),
                contextInfo,
                sasConfiguration
            )
        }
) : SASInterstitialAdapter.InterstitialAdapterListener {

    @Deprecated(
        message = "Use constructor with context parameter instead",
    )
    // The Activity is only upcast to Context, so this behaves exactly like the Context constructor
    // with no bidding response.
    constructor(activity: Activity, adPlacement: SASAdPlacement) : this(activity as Context, adPlacement)
    // With no bidding response, loadAd requests an ad for the placement through the loading
    // manager.
    constructor(context: Context, adPlacement: SASAdPlacement) : this(context, adPlacement, null)
    // The placement is read from the bidding response, and loadAd renders that response instead of
    // requesting one for the placement.
    constructor(context: Context, biddingAdResponse: SASBiddingAdResponse) : this(context, biddingAdResponse.adPlacement, biddingAdResponse)
    @Deprecated(
        message = "Use constructor with context parameter instead",
    )
    constructor(activity: Activity, biddingAdResponse: SASBiddingAdResponse) : this(activity as Context, biddingAdResponse)

    // Holds the lifecycle controller of the last successful load; it is set only after an adapter
    // is obtained and is cleared by reset.
    private var currentAdLifecycleController: SASAdLifecycleController?
    private var currentSelectedAdapter: SASInterstitialAdapter? = null
    // Captured once, so every load builds its identity and app info from the application context
    // rather than the Context passed in.
    private val applicationContext = context.applicationContext
    // Target for every listener callback except the audio ones; loadAd replaces it on each call.
    private var listenerHandler: Handler

    // Audio start and stop calls reach this listener directly on the lifecycle controller's
    // thread, while all other calls are posted through listenerHandler.
    var interstitialManagerListener: InterstitialManagerListener? = null

    // Non-null and not completed while a load runs, which is exactly when adStatus reports
    // LOADING; the coroutine sets it back to null when it ends.
    private var currentLoadingJob: Job? = null

    companion object {
        /**
         * Exposes the KClass of SASInterstitialActivity statically, so callers can refer to it
         * without a manager instance.
         */
        val interstitialActivityKClass: KClass<out Activity> = SASInterstitialActivity::class
    }

    init {
        // Looper.myLooper() is null on a thread without a looper, so callbacks then fall back to
        // the main thread.
        listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        currentAdLifecycleController = null
    }

    // Never blocks; every outcome, including refusals, is delivered asynchronously through
    // listenerHandler.
    fun loadAd() {

        // Refreshed so that this load's callbacks, and later show and close events, arrive on the
        // looper of the thread that last called loadAd.
        listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

        when (adStatus) {
            // A second call during a load fails with PENDING_AD_LOADING and does not start a
            // parallel load; the first load keeps running and still reports its own result.
            SASAdStatus.LOADING -> {
                listenerHandler.post {
                    val exception = SASException(SASException.Type.PENDING_AD_LOADING)
                    SASLog.logError("SASInterstitialManager did fail to load ad: $exception")
                    interstitialManagerListener?.onInterstitialAdFailedToLoad(exception)
                }
            }

            SASAdStatus.SHOWING -> {
                listenerHandler.post {
                    val exception = SASException(SASException.Type.AD_LOADING_ERROR, "An interstitial is currently shown on the screen.")
                    SASLog.logError("SASInterstitialManager did fail to load ad: $exception")
                    interstitialManagerListener?.onInterstitialAdFailedToLoad(exception)
                }
            }

            // No new request is made; the stored adapter's adInfo is reported again as a fresh
            // load success.
            SASAdStatus.READY -> {
                listenerHandler.post {
                    SASLog.logInfo("SASInterstitialManager is already loaded")
                    interstitialManagerListener?.onInterstitialAdLoaded(adInfo)
                }
            }

            SASAdStatus.NOT_AVAILABLE -> {
                // NOT_AVAILABLE can also come from a stored adapter whose own status says so, so
                // that adapter is destroyed before a new one is requested.
                reset()

                SASLog.logInfo("SASInterstitialManager is loading ad for placement: $adPlacement")
                // Runs in a standalone scope on the IO dispatcher, and nothing in this class
                // cancels it. Stored after launching, so adStatus reports LOADING while the
                // coroutine has not completed.
                currentLoadingJob = CoroutineScope(Dispatchers.IO).launch {
                    try {
                        loadAdCoroutine()

                        listenerHandler.post {
                            SASLog.logInfo("SASInterstitialManager did load ad successfully")
                            interstitialManagerListener?.onInterstitialAdLoaded(adInfo)
                        }
                    } catch (sasException: SASException) {
                        // Load failures thrown as SASException reach the listener through
                        // onInterstitialAdFailedToLoad; currentSelectedAdapter stays null because
                        // reset ran first.
                        listenerHandler.post {
                            SASLog.logError("SASInterstitialManager did fail to load ad: $sasException")
                            interstitialManagerListener?.onInterstitialAdFailedToLoad(sasException)
                        }
                    }

                    // Clearing the job makes adStatus fall through to the adapter's own status, or
                    // to NOT_AVAILABLE if no adapter was stored.
                    currentLoadingJob = null
                }
            }
        }
    }

    // Throws on failure, leaving both stored fields untouched; they are assigned together only at
    // the end, after an adapter was obtained.
    private suspend fun loadAdCoroutine() {
        val contextInfo = SASContextInfo(
            SASLibraryInfo,
            SCSLibraryInfo.getSharedInstance(),
            SCSDeviceInfo,
            SCSIdentity(
                applicationContext,
                sasConfiguration.publisherUserIdentifier
            ),
            SCSAppUtil.getSharedInstance(applicationContext),
            SCSNetworkInfo.networkType
        )
        // One remote logger instance is shared by the lifecycle controller and the loading manager
        // of this load.
        val remoteLoggerManager = SASRemoteLoggerManagerImpl(
            SASAdFormatType.INTERSTITIAL,
            contextInfo,
            sasConfiguration)
        // The audio listener calls interstitialManagerListener directly, without posting to
        // listenerHandler.
        val adLifecycleController = adLifecycleControllerFactory(remoteLoggerManager).apply {
            audioPlaybackListenerList = audioPlaybackListenerList + object : SASAdLifecycleController.AudioPlaybackListener {
                override fun onAudioPlaybackStart() {
                    interstitialManagerListener?.onInterstitialAdAudioStart()
                }

                override fun onAudioPlaybackStop() {
                    interstitialManagerListener?.onInterstitialAdAudioStop()
                }
            }
        }

        // Both branches pass SASInterstitialAdapter::class.java so the loading manager returns
        // that adapter type; the placement request also limits formats to INTERSTITIAL only.
        val adapter = if (biddingAdResponse != null) {
            adLoadingManagerFactory(
                contextInfo,
                adLifecycleController,
                remoteLoggerManager
            )
                .renderBiddingAd(biddingAdResponse, SASInterstitialAdapter::class.java)
        } else {
            adLoadingManagerFactory(
                contextInfo,
                adLifecycleController,
                remoteLoggerManager
            )
                .loadAd(
                    adPlacement,
                    SASInterstitialAdapter::class.java,
                    listOf(SASAdFormatType.INTERSTITIAL)
                )
        }

        // Registered so that shown, failed-to-show, clicked and closed events from the adapter
        // come back to this manager's overrides.
        adapter.interstitialAdapterListener = this@SASInterstitialManager

        currentSelectedAdapter = adapter
        currentAdLifecycleController = adLifecycleController
    }

    // Destroys the current adapter and clears both fields, so adStatus becomes NOT_AVAILABLE
    // unless a load job is still running.
    private fun reset() {
        currentSelectedAdapter?.onDestroy()
        currentSelectedAdapter = null
        currentAdLifecycleController = null
    }

    // Exceptions thrown by the adapter's show are caught and reported through
    // onInterstitialAdFailedToShow, just like calling it while not READY.
    fun show() {
        if (adStatus == SASAdStatus.READY) {
            try {
                currentSelectedAdapter?.show()
            } catch (exception: Exception) {
                onInterstitialAdFailedToShow(exception)
            }
        } else {
            onInterstitialAdFailedToShow(
                SASException(SASException.Type.FAILED_TO_SHOW, "There is no interstitial ad available.")
            )
        }
    }

    // For example: a load job is still running, so the status is LOADING; the job ends and the
    // adapter reports READY, so it is READY; no adapter is stored, so it is NOT_AVAILABLE.
    val adStatus: SASAdStatus
        get() {
            return if (currentLoadingJob?.isCompleted == false) {
                SASAdStatus.LOADING
            } else {
                currentSelectedAdapter?.adStatus ?: SASAdStatus.NOT_AVAILABLE
            }
        }

    // When no adapter is stored, an all-null SASAdInfo with an empty map is returned instead of
    // null.
    private val adInfo: SASAdInfo
        get() = currentSelectedAdapter?.getAdInfo() ?: SASAdInfo(null, null, null, null, null, emptyMap())

    fun onDestroy() {
        reset()
    }

    // Adapter events are posted again on listenerHandler, so the listener sees them on the thread
    // chosen by the last loadAd.
    override fun onInterstitialAdShown() {
        listenerHandler.post {
            SASLog.logInfo("SASInterstitialManager did show successfully")
            interstitialManagerListener?.onInterstitialAdShown()
        }
    }

    override fun onInterstitialAdFailedToShow(e: Exception) {
        listenerHandler.post {
            SASLog.logError("SASInterstitialManager did fail to show ad: $e")
            // Anything that is not a SASException is wrapped as UNKNOWN_ISSUE and keeps its
            // message.
            val sasException = e as? SASException ?: SASException(SASException.Type.UNKNOWN_ISSUE, e.message)
            interstitialManagerListener?.onInterstitialAdFailedToShow(sasException)
        }
    }

    override fun onInterstitialAdClosed() {
        listenerHandler.post {
            SASLog.logInfo("SASInterstitialManager did close")
            interstitialManagerListener?.onInterstitialAdClosed()
        }

        // reset runs right away, before the posted close callback executes, so adStatus is already
        // NOT_AVAILABLE and a new loadAd can start by the time the listener hears of the close.
        reset()
    }

    override fun onInterstitialAdClicked() {
        listenerHandler.post {
            SASLog.logInfo("SASInterstitialManager has been clicked")
            interstitialManagerListener?.onInterstitialAdClicked()
        }
    }

    /**
     * Used to receive various states or event related to the [SASInterstitialManager]
     */
    interface InterstitialManagerListener {

        /**
         * Called when an ad is loaded.
         *
         * @param adInfo Information about the loaded ad.
         */
        fun onInterstitialAdLoaded(adInfo: SASAdInfo)

        /**
         * Called when an ad failed to load.
         *
         * @param exception Contains information about why the ad was not loaded.
         */
        fun onInterstitialAdFailedToLoad(exception: SASException)

        /**
         * Called when an ad is shown on screen
         */
        fun onInterstitialAdShown()

        /**
         * Called when an ad failed to be shown.
         *
         * @param exception Contains information about why the ad was not shown.
         */
        fun onInterstitialAdFailedToShow(exception: SASException)

        /**
         * Called when an ad is closed.
         */
        fun onInterstitialAdClosed()

        /**
         * Called when an ad is clicked.
         */
        fun onInterstitialAdClicked()

        /**
         * Called when the interstitial ad has started playing a sound.
         */
        fun onInterstitialAdAudioStart() {}

        /**
         * Called when the interstitial ad has stopped playing a sound.
         */
        fun onInterstitialAdAudioStop() {}
    }
}
