package com.callara.displaysdk.adrenderer

import android.content.Context
import android.graphics.Rect
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adrenderer.util.SASWebViewHandler
import com.callara.displaysdk.adrenderer.util.SASWebViewHandlerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSStringUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSUiUtil
import com.callara.displaysdk.model.SASAudioMode
import com.callara.displaysdk.model.SASVpaidAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.remotelogger.node.SASLogMediaNode
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseControllerImpl
import com.callara.displaysdk.uicomponent.fullscreenbutton.SASFullscreenButton
import com.callara.displaysdk.uicomponent.fullscreenbutton.SASFullscreenController
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteController
import com.callara.displaysdk.util.SASConstants
import com.callara.displaysdk.util.SASLog
import com.callara.displaysdk.util.deferredtask.SASDeferredTask
import com.callara.displaysdk.util.deferredtask.SASDeferredTaskExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * Renderer for [SASVpaidAd].
 *
 * @param vpaidAd the [SASVpaidAd] to render
 * @param remoteLoggerManager the remote log manager to send logs remote log based on SAS server
 * @param configuration the view configuration
 * @param openMeasurementManager the open measurement manager to display verification
 * @param customerFeedbackController the customer feedback manager
 * @param webViewHandlerFactory the factory providing an instance of a [SASWebViewHandler]
 * @param videoCloseControllerFactory the factory building a [SASVideoCloseController]
 * @param fullscreenControllerFactory the factory providing a [SASFullscreenController]
 * @param muteControllerFactory the factory providing a [SASMuteController]
 * @param audioManagerRingerModeHandler the provider of the device ringer mode
 */
internal class SASVpaidAdRenderer internal constructor(
    private val vpaidAd: SASVpaidAd,
    private val remoteLoggerManager: SASRemoteLoggerManager,
    private val openMeasurementManager: SCSOpenMeasurementManager,
    private val customerFeedbackController: SCSCustomerFeedbackController?,
    private val configuration: SASAdRendererConfiguration,
    private val webViewHandlerFactory: suspend (Context, (String) -> Boolean) -> SASWebViewHandler = { context, urlHandler ->
        SASWebViewHandlerImpl(context, urlHandler)
    },
    private val videoCloseControllerFactory: (Context, Long, Long, Boolean) -> SASVideoCloseController = { ctx, duration, timing, autoClose ->
        SASVideoCloseControllerImpl(ctx, duration, timing, autoClose)
    },
    private val fullscreenControllerFactory: (Context) -> SASFullscreenController = { SASFullscreenButton(it) },
    private val muteControllerFactory: (Context) -> SASMuteController = { SASMuteButton(it) },
    private val audioManagerRingerModeHandler: (Context?) -> Int? = { context -> (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.ringerMode }
) : SASAdRenderer, SASAdLifecycleController.StateChangeListener, SASVideoCloseController.SASVideoCloseControllerListener, SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener {

    /**
     * Expanded states.
     */
    private enum class ExpandState {
        COLLAPSED,
        EXPANDED,
        TRANSITIONING
    }

    /**
     * Player states.
     */
    private enum class PlayerState {
        LOADING,
        READY,
        PLAYING,
        PAUSED,
        COMPLETED
    }

    //region Internal variables

    private var context: Context? = null
    private var isRenderAdAlreadyCalled = false
    private lateinit var rootLayout: ViewGroup
    private lateinit var buttonsLayout: LinearLayout

    // view measured for open measurement - it's the container of the WebView rendering the VPAID ad.
    private lateinit var measuredView: View

    // WebView rendering VPAID IFRAME
    private var webViewHandler: SASWebViewHandler? = null

    // private variables for States
    private var expandState = ExpandState.COLLAPSED
    private var playerState = PlayerState.LOADING
    private var playbackHasStarted = false

    // Impression
    private var impressionIsCounted = false

    // private variables for Lifecycle
    private var adLifecycleController: SASAdLifecycleController? = null
    private val deferredTaskExecutor = SASDeferredTaskExecutor()

    // Current position in the video
    internal var currentPosition = 0L //in ms

    // UI components
    private lateinit var videoCloseController: SASVideoCloseController
    private lateinit var fullscreenButton: SASFullscreenController
    private var muteController: SASMuteController? = null
    // Record the last viewability status received. Useful to process viewability status again if the customerFeedbackDialog is shown / closed
    private var lastViewabilityStatus: SCSViewabilityStatus? = null
    private var customerFeedbackDialogShown = false

    private var adDuration = -1f

    //private variable to mute the ad when start the video view.
    private var isMuted = true
    private var isSkipped = false

    // Variable to manage if audio playback is being called
    private var startAudioPlaybackLifecycleCalled = false

    // Channel to rendezvous with a potential loading error - send/receive null means no error
    private val renderAdRendezVous = Channel<Exception?>()

    //endregion

    //region SASAdRenderer

    /**
     * Renders the VPAID ad.
     */
    override suspend fun renderAd(context: Context): View {
        if (isRenderAdAlreadyCalled) {
            throw Exception("SASVpaidAdRenderer is not designed to support more than one rendering")
        }
        isRenderAdAlreadyCalled = true
        this.context = context

        return withContext(Dispatchers.Main) {
            rootLayout = object : RelativeLayout(context) {
                // Let the renderer handle the back button in fullscreen mode
                override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                    if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && processBackButtonEvent()) {
                        return true
                    }
                    return super.dispatchKeyEvent(event)
                }
            }.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (expandState == ExpandState.EXPANDED && !hasFocus) {
                        requestFocus()
                    }
                }

                // Before Android 15, dispatch the root window insets again on each layout change.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                        rootWindowInsets?.also { dispatchApplyWindowInsets(it) }
                    }
                }
            }

            buttonsLayout = LinearLayout(context)

            //WebView containing a VPAID player
            val newWebViewHandler = webViewHandlerFactory(context) { url ->
                if (isVpaidEvent(url)) {
                    processVpaidEvent(url)
                } else {
                    processAdClickThruEvent(url)
                }
                true
            }.also { webViewHandler = it }
            newWebViewHandler.loadUrl(SASConstants.Vpaid.VPAID_PLAYER_URL.url) //IFRAME has been loaded

            //notify start media loading
            remoteLoggerManager.mediaStartLoading()

            //Call loadPlayer on VPAID player
            val adParameters = SCSStringUtil.escapeUnescapedSingleQuotes(vpaidAd.adParameters ?: "")
            val setupVPAIDPlayerJs = "loadPlayer({params:'$adParameters', url:'${vpaidAd.vpaidUrl}'});"
            newWebViewHandler.evaluateJavascript(setupVPAIDPlayerJs)

            val webviewContainer = RelativeLayout(context).apply {
                addView(newWebViewHandler.webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            rootLayout.addView(webviewContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            this@SASVpaidAdRenderer.measuredView = webviewContainer

            //prepare fullscreen button
            fullscreenButton = fullscreenControllerFactory(context).also { fb ->
                fb.fullscreenControllerListener = { isFullscreen ->
                    if (isFullscreen && expandState == ExpandState.COLLAPSED) expandRequested()
                    if (!isFullscreen && expandState == ExpandState.EXPANDED) onCloseRequested()
                }
            }

            //Prepare mute button
            if (configuration.isMuteButtonEnabled) {
                muteController = muteControllerFactory(context).also { mb ->
                    mb.muteControllerListener = this@SASVpaidAdRenderer::setMuted
                    rootLayout.addView(mb.view)
                    SCSUiUtil.setOnApplyWindowInsetsListener(mb.view, SCSUiUtil.Position.BOTTOM_RIGHT)
                }
            }

            // Add button layout
            rootLayout.addView(
                buttonsLayout,
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
            )
            SCSUiUtil.setOnApplyWindowInsetsListener(
                buttonsLayout,
                SCSUiUtil.Position.TOP_RIGHT
            ) { expandState == ExpandState.EXPANDED }

            //Wait for VPAID ad to be fully loaded
            try {
                renderAdRendezVous.receive()?.also { throw it }
            } finally {
                renderAdRendezVous.close()
            }

            customerFeedbackController?.customerFeedbackControllerListener = this@SASVpaidAdRenderer
            customerFeedbackController?.let { feedbackController ->
                buttonsLayout.addView(feedbackController.customerFeedbackButtonView)
            }

            // Add close button/fullscreen button based on configuration
            videoCloseController = videoCloseControllerFactory(
                context,
                (adDuration * 1000).toLong().coerceAtLeast(-1),
                if (configuration.skippableMode != SASAdRendererConfiguration.SkippableMode.NEVER) {
                    configuration.closeButtonCountDownDuration.toLong()
                } else {
                    -100
                },
                configuration.autoCloseWhenVideoEnds
            ).also { vc ->
                vc.videoCloseControllerListener = this@SASVpaidAdRenderer
                if (configuration.isFullscreenButtonEnabled) {
                    rootLayout.addView(fullscreenButton.fullscreenButtonView)
                    SCSUiUtil.setOnApplyWindowInsetsListener(
                        fullscreenButton.fullscreenButtonView,
                        SCSUiUtil.Position.BOTTOM_RIGHT
                    ) { expandState == ExpandState.EXPANDED }
                } else {
                    buttonsLayout.addView(vc.closeButtonView)
                }
            }

            //prepare open measurement
            openMeasurementManager.getSession(measuredView)?.also { omSession ->
                // Add the video buttons as friendly obstructions
                if (configuration.isFullscreenButtonEnabled) {
                    omSession.addFriendlyObstruction(fullscreenButton.fullscreenButtonView, SCSOpenMeasurementManager.AdViewSession.FriendlyObstructionPurpose.VIDEO_CONTROLS)
                } else {
                    omSession.addFriendlyObstruction(videoCloseController.closeButtonView, SCSOpenMeasurementManager.AdViewSession.FriendlyObstructionPurpose.CLOSE_AD)
                }
                customerFeedbackController?.let { feedbackController ->
                    omSession.addFriendlyObstruction(
                        feedbackController.customerFeedbackButtonView,
                        SCSOpenMeasurementManager.AdViewSession.FriendlyObstructionPurpose.OTHER
                    )
                }
                muteController?.let {
                    omSession.addFriendlyObstruction(it.view, SCSOpenMeasurementManager.AdViewSession.FriendlyObstructionPurpose.VIDEO_CONTROLS)
                }
            }
            remoteLoggerManager.logMediaDidLoad(
                SASLogMediaNode.MediaType.NATIVE,
                SASLogMediaNode.ContainerType.VAST,
                vpaidAd.vpaidUrl,
                -1,
                -1,
                -1,
                (adDuration * 1000).toLong().coerceAtLeast(-1)
            )
            // mute the VPAID ad when it's rendered.
            setMuted(true)
            setPlayerState(PlayerState.READY)
            rootLayout
        }
    }

    /**
     * True because the VPAID API defines the mute capability.
     */
    override val supportsMute: Boolean = true

    //endregion

    //region Private methods

    /**
     * Check if an event retrieved from javascript is a VPAID event or not
     *
     * @param eventUrl the URL of the event from javascript
     */
    private fun isVpaidEvent(eventUrl: String): Boolean {
        return VPAID_URL_SCHEME.equals(
            other = Uri.parse(eventUrl).scheme,
            ignoreCase = true
        )
    }

    /**
     * Process a VPAID event URL
     * @param vpaidEventUrl the event url captured
     */
    private fun processVpaidEvent(vpaidEventUrl: String) {
        val eventUri = Uri.parse(vpaidEventUrl)

        val eventType = eventUri.host
        val eventValue = eventUri.getQueryParameter("code") ?: ""

        CoroutineScope(Dispatchers.Main).launch {
            processVpaidEvent(eventType, eventValue)
        }
    }

    /**
     * Update the ad current time
     *
     * @param eventValue the current time value
     */
    internal fun processAdCurrentTimeEvent(eventValue: String) {
        currentPosition = eventValue.toFloatOrNull()?.let { (it * 1000).toLong() } ?: -1
        CoroutineScope(Dispatchers.Main).launch {
            videoCloseController.onPlaybackProgressToTime(SASVideoCloseController.PlaybackStatus.PLAYING, currentPosition)
        }
    }

    /**
     * Process the fact that the ad has been clicked.
     */
    internal fun processAdClickThruEvent(eventValue: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            adLifecycleController?.let { adLifecycleController ->
                if (adLifecycleController.onAdClicked(eventValue)) {
                    adLifecycleController.onVideoEvent(videoEvent = SCSConstants.VideoEvent.CLICK, time = currentPosition)
                    adLifecycleController.onVideoEvent(videoEvent = SCSConstants.VideoEvent.TIME_TO_CLICK, time = currentPosition)
                    openMeasurementManager.getSession(measuredView)?.onVideoUserInteraction()
                }
            }
        }
    }

    /**
     * Process the fact that the ad has ended.
     */
    internal fun processAdCompleteEvent() {
        adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.COMPLETE, time = currentPosition)
        setPlayerState(PlayerState.COMPLETED)
        setVpaidPositionMonitoringEnabled(false)
        openMeasurementManager.getSession(measuredView)?.onVideoComplete()
        CoroutineScope(Dispatchers.Main).launch {
            videoCloseController.onVideoEnded()
        }
        monitorAudioPlaybackChange()
    }

    /**
     * Process the fact that the video is in the third quartile.
     */
    internal fun processAdThirdQuartileEvent() {
        adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.THIRD_QUARTILE, time = currentPosition)
        openMeasurementManager.getSession(measuredView)?.onVideoThirdQuartile()
    }

    /**
     * Process the fact that the video is in the midpoint.
     */
    internal fun processAdMidPointEvent() {
        adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.MIDPOINT, time = currentPosition)
        openMeasurementManager.getSession(measuredView)?.onVideoMidPoint()
    }

    /**
     * Process the fact that the video is in the first quartile.
     */
    internal fun processAdFirstQuartileEvent() {
        adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.FIRST_QUARTILE, time = currentPosition)
        openMeasurementManager.getSession(measuredView)?.onVideoFirstQuartile()
    }

    /**
     * Process video start event.
     */
    internal suspend fun processAdVideoStartEvent() {
        adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.START, time = currentPosition)
        setVpaidPositionMonitoringEnabled(true)
        setPlayerState(PlayerState.PLAYING)
        openMeasurementManager.getSession(measuredView)?.onVideoStart(adDuration, if (isMuted) 0F else 1F)

        delay(500)
        performImpressionTasks()
    }

    /**
     * Process the fact that the ad video duration has changed.
     */
    internal suspend fun processAdDurationChangeEvent(eventValue: String) {
        adDuration = eventValue.toFloatOrNull() ?: -1f
        SASLog.logDebug("SASVpaidAdRenderer", "got duration from VPAID ad: $adDuration")
        try { renderAdRendezVous.send(null) } catch (_: Exception) { }
    }

    /**
     * Process the fact that the ad has come to the ad loaded state.
     */
    internal suspend fun processAdLoadedEvent() {
        deferredTaskExecutor.addTask(SASDeferredTask {
            adLifecycleController?.let { adLifecycleController ->
                notifyVideoLoaded(adLifecycleController)
                CoroutineScope(Dispatchers.Main).launch {
                    adLifecycleController.startViewabilityTracking()
                }
                true //task is completed
            } ?: false //task needs to run again
        })

        //Start open measurement for VPAID ad
        openMeasurementManager.startSession(
            measuredView,
            vpaidAd.adVerifications,
            true,
            false,
            remoteLoggerManager
        )?.onVideoAdLoaded(configuration.closeButtonCountDownDuration, true)

        delay(2000)
        try { renderAdRendezVous.send(null) } catch (_: Exception) { }
    }

    /**
     * Process the fact that the ad has an error.
     */
    internal suspend fun processAdErrorEvent(eventValue: String) {
        val message = eventValue.ifBlank { "unknown" }
        try { renderAdRendezVous.send(Exception("Vpaid ad error : $message")) } catch (_: Exception) { }
    }

    /**
     * Process the fact that the ad has been paused from the VPAID event.
     */
    internal fun processAdPausedEvent() {
        setPlayerState(PlayerState.PAUSED)
        setVpaidPositionMonitoringEnabled(false)
        adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.PAUSE, time = currentPosition)
        CoroutineScope(Dispatchers.Main).launch {
            videoCloseController.onPlaybackProgressToTime(SASVideoCloseController.PlaybackStatus.PAUSED, currentPosition)
        }
        openMeasurementManager.getSession(measuredView)?.onVideoPaused()
        monitorAudioPlaybackChange()
    }

    /**
     * Process the fact that the ad has been resumed from a pause.
     */
    internal fun processAdPlayingEvent() {
        setPlayerState(PlayerState.PLAYING)
        setVpaidPositionMonitoringEnabled(true)
        adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.RESUME, time = currentPosition)
        openMeasurementManager.getSession(measuredView)?.onVideoResumed()
        monitorAudioPlaybackChange()
    }

    /**
     * Process the fact that the ad volume has been changed from the VPAID event.
     *
     * @param eventValue true if the ad has been muted, false if the ad has been unmuted.
     */
    internal fun processAdVolumeChange(eventValue: String) {
        isMuted = eventValue.toBoolean()
        muteController?.setMuted(isMuted)

        deferredTaskExecutor.addTask(SASDeferredTask {
            adLifecycleController?.let { adLifecycleController ->
                adLifecycleController.onVideoEvent(
                    if (isMuted) SCSConstants.VideoEvent.MUTE else SCSConstants.VideoEvent.UNMUTE,
                    currentPosition
                )
                true //task is completed
            } ?: false //task needs to run again
        })

        openMeasurementManager.getSession(measuredView)?.onVolumeChange(if (isMuted) 0f else 1f)
        monitorAudioPlaybackChange()
    }

    /**
     * Process the fact that the ad has been skipped from the VPAID event.
     */
    internal fun processAdSkippedEvent() {
        if (!isSkipped) {
            isSkipped = true
            adLifecycleController?.closeAdView()
        }
    }

    /**
     * Perform tasks related to ad impression.
     */
    internal fun performImpressionTasks() {
        if (!impressionIsCounted) {
            impressionIsCounted = true

            deferredTaskExecutor.addTask(task = SASDeferredTask {
                adLifecycleController?.let { adLifecycleController ->
                    adLifecycleController.onImpression()
                    openMeasurementManager.getSession(measuredView)?.onImpression()
                    true //task is completed
                } ?: false //task needs to run again
            })
        }
    }

    /**
     * Set whether Position monitoring in [webViewHandler] should be activated.
     *
     * @param isEnabled true to start monitoring position, false otherwise
     */
    private fun setVpaidPositionMonitoringEnabled(isEnabled: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            webViewHandler?.evaluateJavascript("setPlayerPositionMonitoringEnabled($isEnabled);")
        }
    }

    /**
     * Handles back button behaviour on full screen mode.
     * @return true if the event was handled, false otherwise.
     */
    internal fun processBackButtonEvent(): Boolean =
        if (expandState == ExpandState.EXPANDED) {
            if (configuration.isFullscreenButtonEnabled) {
                onCloseRequested()
                true
            } else {
                !videoCloseController.isAdClosable
            }
        } else {
            false
        }

    /**
     * Update the UI according to custom options.
     * I.e. Hide / show the close button according to the skippable mode.
     * I.e. Hide / show the fullscreen button depending on the state.
     */
    private fun updateUI() {
        when (expandState) {
            ExpandState.TRANSITIONING -> {
                videoCloseController.hideCloseButton()
                muteController?.hideMuteIcon()
                customerFeedbackController?.hideCustomerFeedbackButton()
            }
            ExpandState.COLLAPSED -> {
                videoCloseController.setCloseButtonSize(SCSButtonSize.SMALL)
                when (configuration.skippableMode) {
                    SASAdRendererConfiguration.SkippableMode.ALWAYS -> videoCloseController.showCloseButton()
                    else -> videoCloseController.hideCloseButton()
                }
                fullscreenButton.setFullscreen(value = false)
                muteController?.setMuteButtonSize(SCSButtonSize.SMALL)
                if (playerState == PlayerState.COMPLETED) {
                    muteController?.hideMuteIcon()
                } else {
                    muteController?.showMuteIcon()
                }
                when (configuration.customerFeedbackButtonVisibility) {
                    SASAdRendererConfiguration.CustomerFeedbackVisibility.NEVER -> customerFeedbackController?.hideCustomerFeedbackButton()
                    else -> customerFeedbackController?.showCustomerFeedbackButton()
                }
                customerFeedbackController?.setCustomerFeedbackButtonSize(SCSButtonSize.SMALL)
            }
            ExpandState.EXPANDED -> {
                videoCloseController.setCloseButtonSize(SCSButtonSize.REGULAR)
                when (configuration.skippableMode) {
                    SASAdRendererConfiguration.SkippableMode.NEVER -> videoCloseController.hideCloseButton()
                    else -> videoCloseController.showCloseButton()
                }
                fullscreenButton.setFullscreen(value = true)
                muteController?.setMuteButtonSize(SCSButtonSize.REGULAR)
                if (playerState == PlayerState.COMPLETED) {
                    muteController?.hideMuteIcon()
                } else {
                    muteController?.showMuteIcon()
                }
                when (configuration.customerFeedbackButtonVisibility) {
                    SASAdRendererConfiguration.CustomerFeedbackVisibility.ALWAYS -> customerFeedbackController?.showCustomerFeedbackButton()
                    else -> customerFeedbackController?.hideCustomerFeedbackButton()
                }
                customerFeedbackController?.setCustomerFeedbackButtonSize(SCSButtonSize.REGULAR)
            }
        }
    }

    /**
     * Requests the expansion of the ad view.
     */
    private fun expandRequested() {
        adLifecycleController?.also {
            setExpandState(ExpandState.TRANSITIONING)
            it.expandAdView()
        }
    }

    /**
     * The ad requested the close of the view or the user clicked the close button.
     */
    override fun onCloseRequested() {
        adLifecycleController?.also {
            if (expandState == ExpandState.EXPANDED) setExpandState(ExpandState.TRANSITIONING)
            it.closeAdView()
        }
    }

    /**
     * Sets a new expand state, and update the UI accordingly.
     */
    private fun setExpandState(newExpandState: ExpandState) {
        if (expandState != newExpandState) {
            expandState = newExpandState
            updateUI()
        }
    }

    /**
     * Sets a new player state, and update the UI accordingly.
     */
    private fun setPlayerState(newPlayerState: PlayerState) {
        if (playerState != newPlayerState) {
            playerState = newPlayerState
            updateUI()
            when (playerState) {
                PlayerState.PLAYING -> {
                    adLifecycleController?.startViewabilityTracking()
                    playbackHasStarted = true
                }
                PlayerState.PAUSED, PlayerState.COMPLETED -> adLifecycleController?.stopViewabilityTracking(false)
                else -> {
                    //Do nothing
                }
            }
        }
    }

    //endregion

    //region SASAdLifecycleController.StateChangeListener

    /**
     * Sets the reference to the [SASAdLifecycleController] of the [SASAdView] and start listening to internal
     * changes send by the [SASAdLifecycleController] (viewability, state, interaction)
     *
     * @param adLifecycleController [SASAdLifecycleController] of the [SASAdView] attached to this ad.
     */
    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
        this.adLifecycleController = adLifecycleController
        adLifecycleController.viewabilityChangedListeners = adLifecycleController.viewabilityChangedListeners + this::onViewabilityStatusChanged
        adLifecycleController.stateChangeListenerList = adLifecycleController.stateChangeListenerList + this
        deferredTaskExecutor.executeTasks()
    }

    /**
     * Clean all the resources.
     */
    override fun onDestroy() {
        SASLog.logDebug("SASVpaidAdRenderer", "open measurement onDestroy called for SASVpaidAdRenderer")
        webViewHandler?.also { webViewHandler ->
            //Send SKIP before stopping open measurement
            if (playbackHasStarted && playerState != PlayerState.COMPLETED) {
                deferredTaskExecutor.addTask(task = SASDeferredTask {
                    adLifecycleController?.let { adLifecycleController ->
                        adLifecycleController.onVideoEvent(videoEvent = SCSConstants.VideoEvent.SKIP, time = currentPosition)
                        true //task is completed
                    } ?: false //task needs to run again
                })
                openMeasurementManager.getSession(measuredView)?.onVideoSkipped()
            }

            openMeasurementManager.getSession(measuredView)?.stopSession()

            CoroutineScope(Dispatchers.Main).launch {
                webViewHandler.onDestroy()
            }
        }
        if (startAudioPlaybackLifecycleCalled) adLifecycleController?.onAudioPlaybackStop()
        adLifecycleController = null
    }

    /**
     * Process the new viewability status.
     */
    internal fun onViewabilityStatusChanged(viewabilityStatus: SCSViewabilityStatus) {
        lastViewabilityStatus = viewabilityStatus
        val overridenViewabilityStatus = if (customerFeedbackDialogShown) {
            // If we are showing the customer feedback controller, we override viewability status and send not viewable
            SCSViewabilityStatus(false, 0.0, Rect(0, 0, 0, 0))
        } else {
            viewabilityStatus
        }
        // Viewability status changed, so if we are in full screen we should catch back click on key event.
        CoroutineScope(Dispatchers.Main).launch {
            if (expandState == ExpandState.EXPANDED) {
                rootLayout.requestFocus()
            }
        }
        if (playerState != PlayerState.COMPLETED) {
            if (overridenViewabilityStatus.isViewable && overridenViewabilityStatus.percentage >= 0.5) {
                play()
            } else {
                pause()
            }
        }
        monitorAudioPlaybackChange()
    }

    /**
     * The ad has expanded.
     */
    override fun onAdViewExpanded() {
        setExpandState(ExpandState.EXPANDED)
        if (configuration.isMuteButtonEnabled) {
            when (vpaidAd.audioMode) {
                SASAudioMode.MUTED -> setMuted(true)
                SASAudioMode.ON -> setMuted(false)
                SASAudioMode.AUTO -> {
                    val mode = audioManagerRingerModeHandler(context)
                    setMuted(mode == null || mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE)
                }
            }
        } else {
            setMuted(false)
        }
        if (configuration.isFullscreenButtonEnabled) {
            adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.PLAYER_EXPAND, time = currentPosition)
            adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.FULLSCREEN, time = currentPosition)
            openMeasurementManager.getSession(measuredView)?.onVideoFullScreen(true)
        }
    }

    /**
     * The ad failed to expanded.
     */
    override fun onAdViewFailedToExpand(reason: Exception) {
        setExpandState(ExpandState.COLLAPSED)
    }

    /**
     * The ad has collapsed.
     */
    override fun onAdViewCollapsed() {
        buttonsLayout.setPadding(0, 0, 0, 0)
        fullscreenButton.fullscreenButtonView.setPadding(0, 0, 0, 0)
        setExpandState(ExpandState.COLLAPSED)
        setMuted(true)
        if (configuration.isFullscreenButtonEnabled) {
            adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.PLAYER_COLLAPSE, time = currentPosition)
            adLifecycleController?.onVideoEvent(videoEvent = SCSConstants.VideoEvent.EXIT_FULLSCREEN, time = currentPosition)
            openMeasurementManager.getSession(measuredView)?.onVideoFullScreen(false)
        }
    }

    override fun setMuted(isMuted: Boolean, trackEvents: Boolean) = setMuted(muted = isMuted)

    /**
     * Sets VPAID ad muted state.
     *
     * @param muted true to mute the VPAID ad, false otherwise
     */
    internal fun setMuted(muted: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            webViewHandler?.evaluateJavascript(
                if (muted) {
                    "instance.mute();"
                } else {
                    "instance.unmute();"
                }
            )
        }
    }

    /**
     * Play the video.
     */
    private fun play() {
        CoroutineScope(Dispatchers.Main).launch {
            webViewHandler?.evaluateJavascript("instance.play();")
        }
    }

    /**
     * Pause the video.
     */
    private fun pause() {
        CoroutineScope(Dispatchers.Main).launch {
            webViewHandler?.evaluateJavascript("instance.pause();")
        }
    }

    /**
     * Monitor the change of audio playback state.
     * When the audio is newly being played, it calls AdLifecycleControllerOnAudioPlaybackStart.
     * When the audio is newly not being played, it calls AdLifecycleControllerOnAudioPlaybackStop.
     */
    private fun monitorAudioPlaybackChange() {
        adLifecycleController?.also { lifecycleController ->
            CoroutineScope(Dispatchers.Main).launch {
                val audioIsPlaying = !isMuted && (playerState == PlayerState.PLAYING)
                if (audioIsPlaying && !startAudioPlaybackLifecycleCalled) {
                    startAudioPlaybackLifecycleCalled = true
                    lifecycleController.onAudioPlaybackStart()
                } else if (!audioIsPlaying && startAudioPlaybackLifecycleCalled) {
                    startAudioPlaybackLifecycleCalled = false
                    lifecycleController.onAudioPlaybackStop()
                }
            }
        }
    }

    //endregion

    //region SCSCustomerFeedbackControllerListener

    /**
     * Called right after onCustomerFeedbackButtonClick.
     * It's used to intercept the viewability status.
     */
    override fun onCustomerFeedbackDialogShow() {
        customerFeedbackDialogShown = true
        // Call process viewability status again to intercept status if the customer feedback dialog is shown
        lastViewabilityStatus?.also { status ->
            onViewabilityStatusChanged(status)
        }
    }

    /**
     * Call when the customer feedback dialog is closed / after a thank you text has been shown to user
     */
    override fun onCustomerFeedbackDialogDismissed(shouldCloseAd: Boolean) {
        customerFeedbackDialogShown = false
        // Process viewability status again to stop intercept of the viewability status
        lastViewabilityStatus?.also { status ->
            onViewabilityStatusChanged(status)
        }
        if (shouldCloseAd) {
            adLifecycleController?.unloadAd(customerFeedbackController?.placeholderView)
        }
    }

    //endregion

    companion object {
        private const val VPAID_URL_SCHEME = "sasvpaid"

        // VPAID EVENTS
        private const val VPAID_AD_DURATION_CHANGE_EVENT = "AdDurationChange"
        private const val VPAID_AD_LOADED_EVENT = "AdLoaded"
        private const val VPAID_AD_STARTED_EVENT = "AdStarted"
        private const val VPAID_AD_IMPRESSION_EVENT = "AdImpression"
        private const val VPAID_AD_ERROR_EVENT = "AdError"
        private const val VPAID_AD_FIRST_QUARTILE_EVENT = "AdVideoFirstQuartile"
        private const val VPAID_AD_MIDPOINT_EVENT = "AdVideoMidpoint"
        private const val VPAID_AD_THIRD_QUARTILE_EVENT = "AdVideoThirdQuartile"
        private const val VPAID_AD_PLAYING_EVENT = "AdPlaying"
        private const val VPAID_AD_PAUSED_EVENT = "AdPaused"
        private const val VPAID_AD_VIDEO_COMPLETE = "AdVideoComplete"
        private const val VPAID_AD_CLICK_THRU = "AdClickThru"
        private const val VPAID_AD_SKIPPED = "AdSkipped"
        private const val VPAID_AD_USER_CLOSED = "AdUserClose"
        private const val VPAID_AD_VOLUME_CHANGE = "AdVolumeChange"
        private const val VPAID_AD_VIDEO_START = "AdVideoStart"
        private const val VPAID_AD_CURRENT_TIME = "sasCurrentTime"
    }
}
