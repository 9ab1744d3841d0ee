/*
 * Displays one native ad at a time inside a FrameLayout and forwards its lifecycle to a
 * NativeAdListener. loadAd starts an IO coroutine that builds a fresh context, remote logger,
 * lifecycle controller and loading manager, lets the manager pick a native adapter, then switches
 * to the main thread to attach the adapter's view and start tracking. The private adViewController
 * and the attach-state and click listeners are the paths by which lifecycle events come back to
 * the view and on to the listener, always posted through listenerHandler. reset tears down the
 * current ad and is called before every new load, on unload and on destroy.
 */
package com.callara.displaysdk.ad.nativead

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.callara.displaysdk.adadapter.SASAdAdapterSelectorImpl
import com.callara.displaysdk.adadapter.SASNativeAdAdapter
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl
import com.callara.displaysdk.adlifecycle.SASAdViewController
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
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.model.SASNativeAdAssets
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The two factory parameters let a caller inject the lifecycle controller and loading manager; the
 * defaults build the real implementations. The default loading-manager factory passes one
 * SCSCustomerFeedbackRemoteLoggerImpl instance both to the loading manager and to the feedback
 * controller. It also creates a feedback button tagged with CUSTOMER_FEEDBACK_VIEW_ID and opens
 * its click-throughs with SASClickThroughManagerImpl.
 */
class SASNativeAdView internal constructor(
    context: Context, attrSet: AttributeSet?,
    private val adLifecycleControllerFactory: (SASRemoteLoggerManager) -> SASAdLifecycleController = { sasRemoteLoggerManager: SASRemoteLoggerManager ->
        SASAdLifecycleControllerImpl(context.applicationContext, SASConstants.Lifecycle.ClickActivationDelayAfterExpand.BANNER_DELAY, remoteLoggerManager = sasRemoteLoggerManager)
    },
    private val sasConfiguration: SASConfigurationInterface = SASConfiguration,
    private val adLoadingManagerFactory: (SASContextInfo, SASAdLifecycleController, SASRemoteLoggerManager) -> SASAdLoadingManager =
        { sasContextInfo: SASContextInfo, sasAdLifecycleController: SASAdLifecycleController, sasRemoteLoggerManager: SASRemoteLoggerManager ->
            val customerFeedbackRemoteLogger = SCSCustomerFeedbackRemoteLoggerImpl()
            SASAdLoadingManagerImpl(
                SASAdProviderImpl(
                    SASAdCallManagerImpl(sasContextInfo),
                    sasConfiguration.adCallTimeout
                ),
                SASAdAdapterSelectorImpl(context),
                sasAdLifecycleController,
                SASRemoteConfigManagerImpl(context = context),
                sasRemoteLoggerManager,
                SCSOpenMeasurementManager.getInstance(),
                customerFeedbackRemoteLogger,
                SCSCustomerFeedbackControllerImpl(
                    context, sasContextInfo.libraryInfo.version,
                    customerFeedbackRemoteLogger,
                    SASCustomerFeedbackButtonView(context).apply { id = CUSTOMER_FEEDBACK_VIEW_ID },
                    clickthroughHandler = {
                        SASClickThroughManagerImpl(context).open(it)
                    }), sasContextInfo, sasConfiguration
            )
        }) :
    FrameLayout(context, attrSet) {

    constructor(context: Context) : this(context, attrSet = null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attrSet = attributeSet)

    companion object {
        // Generated once, when the companion object is initialized, so every instance and every
        // feedback button shares the same ID.
        @SuppressLint("InlinedApi")
        val CUSTOMER_FEEDBACK_VIEW_ID = View.generateViewId()
    }

    /**
     * The native ad listener.
     */
    var nativeAdListener: NativeAdListener? = null

    /**
     * The current ad placement.
     */
    var adPlacement: SASAdPlacement? = null
        // Only this class can write it: it is set after a successful load and cleared by reset.
        private set

    // Non-null only while a load coroutine is running, because the coroutine sets it back to null
    // when it finishes; loadAd uses it to reject overlapping loads.
    private var currentLoadingJob: Job? = null
    internal var currentSelectedAdapter: SASNativeAdAdapter? = null
    internal var currentAdLifecycleController: SASAdLifecycleController? = null
    // Captured from the calling thread's looper so listener callbacks run on the thread that
    // started the load.
    internal var listenerHandler: Handler

    // Every ad view and unload placeholder is added here rather than to the FrameLayout directly,
    // so reset can clear them all with one call.
    internal val rootContainer = RelativeLayout(context)

    init {
        // Looper.myLooper() is null on a thread without a looper; in that case the main looper is
        // used instead.
        listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        // The container fills the ad view in both directions.
        addView(rootContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    // Set when the viewability manager is first configured for the current ad and cleared by
    // reset. While it is true, setupTrackedView refuses to switch to another view.
    internal var viewabilityManagerSetupDone = false
    private var currentTrackedView: View? = null

    // Installed on whichever view is currently tracked. Attaching that view to a window starts
    // viewability tracking, and detaching it stops tracking.
    private val onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // The manager is set up only once per ad. The flag is raised only if a controller
            // exists, so an attach that happens before the load completes does not use up the
            // setup.
            if (!viewabilityManagerSetupDone) {
                currentAdLifecycleController?.let {
                    it.setupViewabilityManager(v)
                    viewabilityManagerSetupDone = true
                }
            }
            currentAdLifecycleController?.startViewabilityTracking()
        }

        override fun onViewDetachedFromWindow(v: View) {
            currentAdLifecycleController?.stopViewabilityTracking(true)
        }
    }
    // Installed only on views other than this one, such as mediation views; the click is forwarded
    // to the controller on the main dispatcher with a null argument.
    private val onClickListener = OnClickListener {
        CoroutineScope(Dispatchers.Main).launch {
            currentAdLifecycleController?.onAdClicked(null)
        }
    }
    // Given to each new lifecycle controller in loadAdCoroutine; its callbacks reach the listener
    // only through listenerHandler.post.
    private val adViewController = object : SASAdViewController {
        override fun onAdClicked() {
            listenerHandler.post {
                SASLog.logInfo("SASNativeAdView has been clicked")
                nativeAdListener?.onNativeAdClicked()
            }
        }

        override fun expandAdView(animate: Boolean) {}

        override fun closeAdView(animate: Boolean) {
            listenerHandler.post {
                nativeAdListener?.onNativeAdRequestClose()
            }
        }

        // Does nothing unless an adapter has been selected. If one has, it resets the view and can
        // show a placeholder in the ad's place.
        override fun unloadAd(placeholderView: View?) {
            currentSelectedAdapter?.let {
                reset()
                placeholderView?.run {
                    // After removeAllViews, measuredHeight still holds the value from the last
                    // measure pass. The placeholder therefore takes the height the ad had, for
                    // example 250 px.
                    rootContainer.addView(
                        this,
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootContainer.measuredHeight)
                    )
                }
                listenerHandler.post {
                        nativeAdListener?.onNativeAdRequestClose()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null newConfig falls back to the orientation in the current resources.
        currentAdLifecycleController?.onAppOrientationChange(newConfig?.orientation ?: context.resources.configuration.orientation)
    }

    /**
     * Load an ad for the given ad placement.
     *
     */
    fun loadAd(adPlacement: SASAdPlacement) {
        // Re-captured on each load so that callbacks for this load go to the looper of the current
        // caller.
        listenerHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        // A null job gives null, which is not equal to false, so the first load proceeds. Only a
        // job that exists and is still running triggers the PENDING_AD_LOADING failure, and the ad
        // on screen is then left untouched.
        if (currentLoadingJob?.isCompleted == false) {
            listenerHandler.post {
                val exception = SASException(SASException.Type.PENDING_AD_LOADING)
                SASLog.logError("SASNativeAdView did fail to load ad: $exception")
                nativeAdListener?.onNativeAdFailedToLoad(exception)
            }
            return
        }
        // Clears the previous ad before the new load, so a failed load leaves the view empty.
        reset()
        SASLog.logInfo("SASNativeAdView is loading ad for placement: $adPlacement")
        // The load runs on the IO dispatcher. Only SASException is caught, so any other throwable
        // skips the listener and also the reset of currentLoadingJob at the end.
        currentLoadingJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val loadedResults = loadAdCoroutine(adPlacement)
                this@SASNativeAdView.adPlacement = adPlacement
                listenerHandler.post {
                    SASLog.logInfo("SASNativeAdView did load ad successfully")
                    nativeAdListener?.onNativeAdLoaded(loadedResults.first, loadedResults.second)
                }
            } catch (exception: SASException) {
                listenerHandler.post {
                    SASLog.logError("SASNativeAdView did fail to load ad: $exception")
                    nativeAdListener?.onNativeAdFailedToLoad(exception)
                }
            }
            currentLoadingJob = null
        }
    }

    // Each call builds new context, logger, controller and manager objects, so no state is carried
    // over from a previous ad. The view-binder hook forwards the assets to the listener and passes
    // back its binder, or null when there is no listener.
    private suspend fun loadAdCoroutine(adPlacement: SASAdPlacement): Pair<SASAdInfo, SASNativeAdAssets> {
        val sasContextInfo = SASContextInfo(
            SASLibraryInfo,
            SCSLibraryInfo.getSharedInstance(),
            SCSDeviceInfo,
            SCSIdentity(context, sasConfiguration.publisherUserIdentifier),
            SCSAppUtil.getSharedInstance(context),
            SCSNetworkInfo.networkType)
        val sasRemoteLoggerManager = SASRemoteLoggerManagerImpl(SASAdFormatType.NATIVE_AD,
            sasContextInfo,
            sasConfiguration)
        val sasAdLifecycleController = adLifecycleControllerFactory(sasRemoteLoggerManager).apply {
            setAdViewController(adViewController)
        }
        val adLoadingManager = adLoadingManagerFactory(sasContextInfo, sasAdLifecycleController, sasRemoteLoggerManager)
        val selectedAdapter = adLoadingManager.loadAd(adPlacement,
            SASNativeAdAdapter::class.java,
            listOf(SASAdFormatType.NATIVE_AD),
            SASAdAdapterCustomizationFactories(
                nativeAdViewBinderFactory = { adAssets: SASNativeAdAssets ->
                    nativeAdListener?.onNativeAdViewBinderRequested(adAssets)
                }))

        // View changes and the assignment of the current controller and adapter happen on the main
        // thread. They happen only after the adapter has been selected, so a load that throws
        // leaves both fields null. A load cancelled before this step destroys its adapter, which
        // reset can no longer reach.
        var adapterStored = false
        try { withContext(Dispatchers.Main) {
            // WRAP_CONTENT height, so the ad view sets its own height.
            rootContainer.addView(
                selectedAdapter.nativeAdView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            currentAdLifecycleController = sasAdLifecycleController
            currentSelectedAdapter = selectedAdapter
            adapterStored = true
            // Tracks this view by default; trackMediationView can replace it until the viewability
            // manager has been set up.
            setupTrackedView(this@SASNativeAdView)
            // Setting orientation on customer view creation
            sasAdLifecycleController.onAppOrientationChange(context.resources.configuration.orientation)
        } } finally {
            if (!adapterStored) selectedAdapter.onDestroy()
        }
        return Pair(selectedAdapter.getAdInfo(), selectedAdapter.nativeAdAssets)
    }

    /**
     * Tracks a mediation view for viewability measurement.
     *
     * @param mediationView The mediation view to track.
     */
    fun trackMediationView(mediationView: View) {
        setupTrackedView(mediationView)
    }

    /**
     * Adds the required listeners in order to track the visibility of the view.
     *
     * @param trackedView The view to track.
     */
    internal fun setupTrackedView(trackedView: View) {
        // Rejects a new view once viewability setup has happened, and logs a warning in that case.
        // Passing the view that is already tracked returns without a warning.
        if (viewabilityManagerSetupDone || currentTrackedView == trackedView) {
            if (viewabilityManagerSetupDone) {
                SASLog.logWarning("[CALLARA] Warning: can not track the passed native ad view, as a tracked view was already set-up")
            }
            return
        }
        // Detaches the listeners from the previously tracked view so that only one view ever
        // drives tracking.
        currentTrackedView?.run {
            removeOnAttachStateChangeListener(onAttachStateChangeListener)
            if (this != this@SASNativeAdView) setOnClickListener(null)
        }
        trackedView.apply {
            addOnAttachStateChangeListener(onAttachStateChangeListener)
            // For a view other than this one, for example a mediation view, clicks are wired here
            // and an impression is reported at once. This view itself gets neither.
            if (this != this@SASNativeAdView) {
                setOnClickListener(onClickListener)
                currentAdLifecycleController?.onImpression()
            }
            // A view that is already attached will not fire onViewAttachedToWindow again, so the
            // callback is invoked directly.
            if (isAttachedToWindow) {
                onAttachStateChangeListener.onViewAttachedToWindow(this)
            }
            currentTrackedView = this
        }
    }

    /**
     * Resets the ad view.
     */
    internal fun reset() {
        // Stops any load that is still running so it does not attach an ad after the container has
        // been cleared.
        currentLoadingJob?.cancel()
        currentSelectedAdapter?.onDestroy()
        currentSelectedAdapter = null
        currentAdLifecycleController?.stopViewabilityTracking(true)
        currentAdLifecycleController = null
        rootContainer.removeAllViews()
        // Lowering the flag allows the next ad to set up viewability and choose a tracked view
        // again.
        viewabilityManagerSetupDone = false
        currentTrackedView?.run {
            removeOnAttachStateChangeListener(onAttachStateChangeListener)
            if (this != this@SASNativeAdView) setOnClickListener(null)
        }
        currentTrackedView = null
        adPlacement = null
    }

    /**
     * Destroy the native ad view and its ressources.
     *
     */
    fun onDestroy() {
        // Has the same effect as reset; the view can still load again afterwards.
        reset()
    }

    /**
     * Listener that can be attached to a SASNativeAdView instance.
     */
    interface NativeAdListener {
        /**
         * Callback called when an ad has been loaded.
         *
         * @param adInfo The information relevant to the loaded ad.
         * @param nativeAdAssets The assets of the loaded ad.
         */
        fun onNativeAdLoaded(adInfo: SASAdInfo, nativeAdAssets: SASNativeAdAssets)

        /**
         * Callback called when the ad could not be loaded.
         *
         * @param exception The exception for which the ad could not be loaded.
         */
        fun onNativeAdFailedToLoad(exception: SASException)

        /**
         * Callback called when the user clicked the ad.
         */
        fun onNativeAdClicked()

        /**
         * Callback called when the ad wants to close itself.
         *
         * This can happen when calling the unloadAd method.
         *
         * Generally, it is a good practice to unload and remove the SASNativeAdView from the view
         * hierarchy.
         */
        fun onNativeAdRequestClose()

        /**
         * Called when a view binder is requested for the loaded ad.
         *
         * This method provides the ad assets of the loaded ad, which can be used to customize the
         * native ad view. This method should return a SASNativeAdViewBinder object, which is used
         * to customize the native ad view.
         *
         * Returns null by default.
         *
         * @param nativeAdAssets the assets of the loaded ad.
         * @return a SASNativeAdViewBinder object used for binding and customizing the native ad.
         */
        fun onNativeAdViewBinderRequested(nativeAdAssets: SASNativeAdAssets): SASNativeAdViewBinder? = null
    }
}
