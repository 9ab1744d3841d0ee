/*
 * Plays a video ad with an ExoPlayer. renderAd prepares the player for the ad's video URL and waits
 * until the media is prepared (or fails), then lays out the video layers, close countdown, mute and
 * fullscreen buttons, progress bar and post-video layout. Playback follows viewability (at least
 * half visible plays, anything else pauses); a periodic monitor tick drives progress, countdown and
 * quartiles, and the player's state changes report start, pause, resume and complete. Player access
 * stays on the main thread, where the player was built.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager.AdViewSession.FriendlyObstructionPurpose
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUiUtil
import com.callara.displaysdk.model.SASAudioMode
import com.callara.displaysdk.model.SASNativeVideoAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.remotelogger.node.SASLogMediaNode
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseControllerImpl
import com.callara.displaysdk.uicomponent.fullscreenbutton.SASFullscreenButton
import com.callara.displaysdk.uicomponent.fullscreenbutton.SASFullscreenController
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteButton
import com.callara.displaysdk.uicomponent.mutebutton.SASMuteController
import com.callara.displaysdk.uicomponent.postvideolayout.SASPostVideoLayout
import com.callara.displaysdk.uicomponent.postvideolayout.SASPostVideoLayoutController
import com.callara.displaysdk.uicomponent.postvideolayout.SASPostVideoLayoutController.SASPostVideoLayoutControllerListener
import com.callara.displaysdk.uicomponent.progressbar.SASProgressBar
import com.callara.displaysdk.uicomponent.progressbar.SASProgressBarView
import com.callara.displaysdk.uicomponent.videolayer.SASVideoLayersController
import com.callara.displaysdk.uicomponent.videolayer.SASVideoLayersControllerImpl
import com.callara.displaysdk.util.deferredtask.SASDeferredTask
import com.callara.displaysdk.util.deferredtask.SASDeferredTaskExecutor
import com.callara.displaysdk.vast.SASVastErrorHandler
import com.callara.displaysdk.vast.SASVastErrorHandlerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renderer for [SASNativeVideoAd].
 *
 * @param nativeVideoAd the [SASNativeVideoAd] to render
 * @param remoteLoggerManager the remote log manager
 * @param openMeasurementManager the open measurement manager
 * @param customerFeedbackController the customer feedback manager
 * @param configuration the view configuration
 */
internal class SASNativeVideoAdRenderer internal constructor(
    internal val nativeVideoAd: SASNativeVideoAd,
    private val remoteLoggerManager: SASRemoteLoggerManager,
    internal val openMeasurementManager: SCSOpenMeasurementManager,
    private val customerFeedbackController: SCSCustomerFeedbackController?,
    private val configuration: SASAdRendererConfiguration
) : SASAdRenderer, SASAdLifecycleController.StateChangeListener, SASVideoCloseController.SASVideoCloseControllerListener, SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener {

    //region Internal variables

    private var context: Context? = null
    /**
     * Set before the switch to the main thread, so any second call throws at once, even while the
     * first is still waiting for the media.
     */
    private var isRenderAdAlreadyCalled = false
    private lateinit var rootLayout: ViewGroup
    /**
     * Main.immediate runs a launched block at once when already on the main thread and posts it
     * otherwise, so player and view work always happens on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main.immediate)

    /**
     * Built inside renderAd; onDestroy checks isInitialized because it may run without any
     * rendering.
     */
    internal lateinit var exoPlayer: ExoPlayer
    internal lateinit var videoLayersController: SASVideoLayersController
    internal lateinit var videoCloseController: SASVideoCloseController
    /**
     * The mute, progress, fullscreen and post-video controllers stay null when not created, so
     * every call on them goes through a safe call.
     */
    internal var muteController: SASMuteController? = null
    internal var progressBarController: SASProgressBar? = null
    private var fullscreenController: SASFullscreenController? = null
    private var postVideoLayoutController: SASPostVideoLayoutController? = null

    /**
     * Set by onAdLifecycleConfigured and cleared by onDestroy; while null, clicks, video events
     * and audio changes are not reported. Only LOADED is kept for later, through the deferred task
     * executor.
     */
    internal var adLifecycleController: SASAdLifecycleController? = null
    /**
     * Holds the LOADED notification until a lifecycle controller exists; its tasks are run from
     * onAdLifecycleConfigured.
     */
    internal val deferredTaskExecutor = SASDeferredTaskExecutor()
    /**
     * Built only on first access.
     */
    internal val vastErrorHandler: SASVastErrorHandler by lazy { SASVastErrorHandlerImpl(remoteLoggerManager) }

    // Channel to rendezvous with the media preparation - send/receive null means no error
    internal val renderAdRendezVous = Channel<Exception?>()

    // Progress monitor period (ms) and the quartiles still to be sent, by playback ratio
    internal val progressMonitorTaskPeriod = 250L
    internal val quartilesMap = mutableMapOf(
        0.25 to SCSConstants.VideoEvent.FIRST_QUARTILE,
        0.5 to SCSConstants.VideoEvent.MIDPOINT,
        0.75 to SCSConstants.VideoEvent.THIRD_QUARTILE
    )
    private var progressMonitorJob: Job? = null

    /**
     * Changed only by the expand, failed-expand and collapse callbacks; it picks button sizes,
     * back button handling and whether the root layout takes focus.
     */
    private var isExpanded = false
    /**
     * READY is reached again after each buffering or seek, for example the replay's seekTo(0), so
     * only the first READY counts as media prepared.
     */
    private var mediaIsPrepared = false
    /**
     * Stays true after a replay, so the start report and first viewability tracking are sent once
     * per rendering; it also gates pause, resume and SKIP reports.
     */
    private var playbackHasStarted = false
    /**
     * Reset by replay; while true, viewability changes no longer play or pause the player.
     */
    private var playbackIsCompleted = false
    /**
     * Starts true to match the player's initial volume of 0.
     */
    private var isMuted = true
    /**
     * Audio playback state last reported to the lifecycle controller, so start and stop calls
     * always alternate.
     */
    private var startAudioPlaybackLifecycleCalled = false
    /**
     * Kept so the real status can be applied again when the feedback dialog opens or closes.
     */
    private var lastViewabilityStatus: SCSViewabilityStatus? = null
    private var customerFeedbackDialogShown = false

    /**
     * The player is built on the main thread, so it calls these methods there and they may touch
     * views and player state directly.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY && !mediaIsPrepared) {
                mediaIsPrepared = true
                // The listener cannot suspend, so the delayed notification runs in its own
                // coroutine.
                uiScope.launch { notifyMediaPreparedAfterDelay() }
            } else if (playbackState == Player.STATE_ENDED) {
                // onPlaybackEnded ignores repeated ENDED states itself.
                onPlaybackEnded()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                // The first time the video actually plays, start is reported and viewability
                // tracking begins.
                if (!playbackHasStarted) {
                    playbackHasStarted = true
                    adLifecycleController?.let { uiScope.launch { reportPlaybackStarted(it) } }
                    adLifecycleController?.startViewabilityTracking()
                }
                // Example: the player buffers while playWhenReady stays true, so the job keeps
                // running and is reused when playback resumes; after a pause it was cancelled, so
                // a new loop is launched.
                progressMonitorJob = progressMonitorJob?.takeIf { it.isActive } ?: uiScope.launch {
                    // The loop only ends by cancellation, which takes effect at the delay.
                    while (true) {
                        runProgressMonitorTick()
                        delay(progressMonitorTaskPeriod)
                    }
                }
            } else if (!exoPlayer.playWhenReady) {
                // Buffering keeps the monitor running, so a stall is seen; pause, end and error stop it
                progressMonitorJob?.cancel()
            }
            // Runs on every playing change, so pauses and resumes also stop and restart the audio
            // playback report when unmuted.
            monitorAudioPlaybackChange()
        }

        // Pause and resume are the changes of playWhenReady between start and end
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Before the start, play and pause calls from viewability are not user pauses or
            // resumes; after completion they are ignored too.
            if (!playbackHasStarted || playbackIsCompleted) return
            // Sessions are looked up by the video frame layout, the same view the session was
            // started on.
            val omSession = openMeasurementManager.getSession(videoLayersController.getVideoFrameLayout())
            if (playWhenReady) {
                adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.RESUME, exoPlayer.currentPosition)
                adLifecycleController?.startViewabilityTracking()
                omSession?.onVideoResumed()
            } else {
                adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.PAUSE, exoPlayer.currentPosition)
                adLifecycleController?.stopViewabilityTracking(false)
                omSession?.onVideoPaused()
                uiScope.launch { reportPausedPlayback() }
            }
        }

        // An error ends the progress monitor; reporting is launched because the listener cannot
        // suspend.
        override fun onPlayerError(error: PlaybackException) {
            progressMonitorJob?.cancel()
            uiScope.launch { PlayerErrorReporter(this@SASNativeVideoAdRenderer, error).report() }
        }
    }

    //endregion

    //region SASAdRenderer

    /**
     * Renders the video ad once its media is prepared.
     */
    override suspend fun renderAd(context: Context): View {
        if (isRenderAdAlreadyCalled) {
            throw Exception("SASNativeVideoAdRenderer is not designed to support more than one rendering")
        }
        isRenderAdAlreadyCalled = true
        this.context = context

        // Building the player on the main thread makes the main looper its application thread,
        // which the listener and all later player calls rely on.
        return withContext(Dispatchers.Main) {
            // The player starts muted; the audio mode applies once the ad is expanded
            exoPlayer = ExoPlayer.Builder(context).build().apply {
                volume = 0f
                addListener(playerListener)
                setMediaItem(MediaItem.fromUri(nativeVideoAd.videoUrl))
                prepare()
            }
            // Paired with logMediaDidLoad once the media is prepared.
            remoteLoggerManager.mediaStartLoading()

            videoLayersController = SASVideoLayersControllerImpl(context, exoPlayer, nativeVideoAd)
            val videoFrameLayout = videoLayersController.getVideoFrameLayout()
            val clickForwarder = VideoAdClickForwarder(this@SASNativeVideoAdRenderer)
            // Taps on the video frame go through VideoAdClickForwarder rather than calling
            // onVideoAdClicked directly.
            videoFrameLayout.setOnClickListener { clickForwarder() }
            // Focusable so that requestFocus, made while expanded on viewability changes, gives it
            // key events.
            rootLayout = KeyInterceptingLayout(context, this@SASNativeVideoAdRenderer).apply {
                setBackgroundColor(Color.BLACK)
                isFocusable = true
                isFocusableInTouchMode = true
                // The background fills the layout and the video frame is centred above it.
                addView(videoLayersController.getBackgroundView(), RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                addView(videoFrameLayout, RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                })
            }

            //Wait for the media to be prepared
            try {
                // Suspends until onMediaIsPrepared sends null or an Exception is sent; a non-null
                // value is rethrown.
                renderAdRendezVous.receive()?.also { throw it }
            } catch (e: Exception) {
                // Any failure, including cancellation of renderAd while waiting, releases the
                // player, since no view is returned to be destroyed later.
                exoPlayer.release()
                throw e
            } finally {
                // Closing the channel makes any later send throw, which onMediaIsPrepared
                // swallows.
                renderAdRendezVous.close()
            }

            // ExoPlayer reports an unknown duration as a large negative value; every negative
            // becomes -1, while 15000 ms stays 15000.
            val duration = exoPlayer.duration.coerceAtLeast(-1)
            remoteLoggerManager.logMediaDidLoad(
                SASLogMediaNode.MediaType.NATIVE,
                if (nativeVideoAd.vastMarkup != null) SASLogMediaNode.ContainerType.VAST else SASLogMediaNode.ContainerType.NONE,
                nativeVideoAd.videoUrl,
                exoPlayer.videoFormat?.bitrate?.toLong() ?: -1,
                exoPlayer.videoFormat?.width?.toLong() ?: -1,
                exoPlayer.videoFormat?.height?.toLong() ?: -1,
                duration
            )

            // Added before the progress bar and the buttons, so RelativeLayout draws it beneath
            // them.
            postVideoLayoutController = SASPostVideoLayout(context, nativeVideoAd.hasClickThroughUrl).also { pv ->
                pv.postVideoLayoutControllerListener = SASPostVideoLayoutControllerListener(::onPostVideoButtonClicked)
                rootLayout.addView(pv.postVideoLayout, RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }

            val progressBar = SASProgressBarView(context).also {
                // The id lets the controls layout be placed above the progress bar.
                it.id = View.generateViewId()
                // The duration may be -1 here when unknown.
                it.initializeForDuration(duration)
                progressBarController = it
                rootLayout.addView(it.view)
            }

            // Mute and fullscreen buttons, above the progress bar
            val controlsLayout = LinearLayout(context)
            if (configuration.isMuteButtonEnabled) {
                muteController = SASMuteButton(context).also { mb ->
                    mb.muteControllerListener = { muted -> setMuted(muted, true) }
                    controlsLayout.addView(mb.view)
                }
            }
            if (configuration.isFullscreenButtonEnabled) {
                // Fullscreen on while inline asks to expand; fullscreen off while expanded follows
                // the same path as the close button.
                fullscreenController = SASFullscreenButton(context).also { fb ->
                    fb.fullscreenControllerListener = { isFullscreen ->
                        if (isFullscreen && !isExpanded) adLifecycleController?.expandAdView()
                        if (!isFullscreen && isExpanded) onCloseRequested()
                    }
                    controlsLayout.addView(fb.fullscreenButtonView)
                }
            }
            rootLayout.addView(controlsLayout, RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ABOVE, progressBar.id)
            })
            // The lambda reads isExpanded each time insets are applied, not the value it had at
            // setup.
            SCSUiUtil.setOnApplyWindowInsetsListener(controlsLayout, SCSUiUtil.Position.BOTTOM_RIGHT) { isExpanded }

            // Feedback and close buttons, top right
            val buttonsLayout = LinearLayout(context)
            customerFeedbackController?.let { feedbackController ->
                feedbackController.customerFeedbackControllerListener = this@SASNativeVideoAdRenderer
                buttonsLayout.addView(feedbackController.customerFeedbackButtonView)
            }
            // With SkippableMode.NEVER the configured countdown is replaced by -100; otherwise the
            // float is truncated, so 5500.7 becomes 5500.
            videoCloseController = SASVideoCloseControllerImpl(
                context,
                duration,
                if (configuration.skippableMode != SASAdRendererConfiguration.SkippableMode.NEVER) {
                    configuration.closeButtonCountDownDuration.toLong()
                } else {
                    -100
                },
                configuration.autoCloseWhenVideoEnds
            ).also { vc ->
                vc.videoCloseControllerListener = this@SASNativeVideoAdRenderer
                // With a fullscreen button, leaving fullscreen replaces the close button
                if (!configuration.isFullscreenButtonEnabled) buttonsLayout.addView(vc.closeButtonView)
            }
            // Feedback and close buttons sit in the top right corner, with the feedback button
            // first when present.
            rootLayout.addView(buttonsLayout, RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            })
            SCSUiUtil.setOnApplyWindowInsetsListener(buttonsLayout, SCSUiUtil.Position.TOP_RIGHT) { isExpanded }

            //Start open measurement on the video frame
            openMeasurementManager.startSession(
                videoFrameLayout,
                nativeVideoAd.adVerifications,
                true,
                false,
                remoteLoggerManager
            )?.also { omSession ->
                omSession.addFriendlyObstruction(videoCloseController.closeButtonView, FriendlyObstructionPurpose.CLOSE_AD)
                // Friendly obstructions tell Open Measurement that these overlays are part of the
                // player, so they do not count against the video's viewability.
                omSession.addFriendlyObstruction(controlsLayout, FriendlyObstructionPurpose.VIDEO_CONTROLS)
                omSession.addFriendlyObstruction(progressBar, FriendlyObstructionPurpose.VIDEO_CONTROLS)
                customerFeedbackController?.let {
                    omSession.addFriendlyObstruction(it.customerFeedbackButtonView, FriendlyObstructionPurpose.OTHER)
                }
                // Passes the configured countdown as a float before any truncation.
                omSession.onVideoAdLoaded(configuration.closeButtonCountDownDuration, true)
            }

            // Sets initial visibility and the small button size, since isExpanded is still false
            // here.
            updateUI()
            rootLayout
        }
    }

    /**
     * True because the player's volume can be set.
     */
    override val supportsMute: Boolean = true

    /**
     * Listeners are appended so those already registered stay in place.
     */
    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
        this.adLifecycleController = adLifecycleController
        adLifecycleController.viewabilityChangedListeners = adLifecycleController.viewabilityChangedListeners + ViewabilityStatusForwarder(this)
        // Registers for the expand, failed-expand and collapse callbacks.
        adLifecycleController.stateChangeListenerList = adLifecycleController.stateChangeListenerList + this
        // The deferred tasks read the player, so they run on its thread
        uiScope.launch { deferredTaskExecutor.executeTasks() }
    }

    /**
     * The flag, the player's mute state and the audio report change together on the main thread,
     * in call order.
     */
    override fun setMuted(isMuted: Boolean, trackEvents: Boolean) {
        uiScope.launch {
            this@SASNativeVideoAdRenderer.isMuted = isMuted
            MuteStateUpdater(isMuted, this@SASNativeVideoAdRenderer, trackEvents).update()
            monitorAudioPlaybackChange()
        }
    }

    /**
     * Sends SKIP if the video did not end, stops open measurement and releases the player.
     */
    override fun onDestroy() {
        // Cleared at once so callbacks arriving before the launched block runs report nothing; the
        // local copy still sends the final events.
        val lifecycleController = adLifecycleController
        adLifecycleController = null
        uiScope.launch {
            // Without a player renderAd never got far enough to start a session or playback.
            if (!::exoPlayer.isInitialized) return@launch
            progressMonitorJob?.cancel()
            val omSession = openMeasurementManager.getSession(videoLayersController.getVideoFrameLayout())
            // SKIP is sent only for a video that started and did not reach its end.
            if (playbackHasStarted && !playbackIsCompleted) {
                lifecycleController?.onVideoEvent(SCSConstants.VideoEvent.SKIP, exoPlayer.currentPosition)
                omSession?.onVideoSkipped()
            }
            omSession?.stopSession()
            // Balances an audio playback start still reported as active.
            if (startAudioPlaybackLifecycleCalled) lifecycleController?.onAudioPlaybackStop()
            // Released last, after the events that read its current position.
            exoPlayer.release()
        }
    }

    //endregion

    //region Playback

    /**
     * Called 500 ms after the player first became ready: sends LOADED and unblocks renderAd.
     */
    internal suspend fun onMediaIsPrepared() {
        // The task returns true once done; false keeps it for a later run, for example when no
        // lifecycle controller is set yet.
        deferredTaskExecutor.addTask(SASDeferredTask {
            adLifecycleController?.let {
                LoadedEventNotifier(it, this).notifyLoaded()
                true //task is completed
            } ?: false //task needs to run again
        })
        // A rendezvous channel: send suspends until renderAd receives; if renderAd already closed
        // the channel, the exception is ignored.
        try { renderAdRendezVous.send(null) } catch (_: Exception) { }
    }

    private fun onPlaybackEnded() {
        // STATE_ENDED can be reported again, but the end is handled once per playback.
        if (playbackIsCompleted) return
        playbackIsCompleted = true
        progressMonitorJob?.cancel()
        // The last tick runs before COMPLETE so pending quartiles are sent first.
        uiScope.launch {
            // A last tick at the end position sends the quartiles still pending
            runProgressMonitorTick()
            adLifecycleController?.let { reportPlaybackComplete(it) }
            openMeasurementManager.getSession(videoLayersController.getVideoFrameLayout())?.onVideoComplete()
            adLifecycleController?.stopViewabilityTracking(false)
            muteController?.hideMuteIcon()
            progressBarController?.hideProgressBar()
            postVideoLayoutController?.showPostVideoLayout()
            // Runs after the post-video layout is shown.
            reportVideoEnded()
        }
    }

    private fun onPostVideoButtonClicked(type: SASPostVideoLayoutControllerListener.ButtonType) {
        when (type) {
            // The completed flag is reset before seeking and playing, so pause, resume and
            // viewability handling apply again; start is not reported again because
            // playbackHasStarted stays true.
            SASPostVideoLayoutControllerListener.ButtonType.REPLAY -> {
                postVideoLayoutController?.hidePostVideoLayout()
                progressBarController?.showProgressBar()
                muteController?.showMuteIcon()
                playbackIsCompleted = false
                exoPlayer.seekTo(0)
                exoPlayer.play()
            }
            // The call-to-action button behaves like a tap on the video.
            SASPostVideoLayoutControllerListener.ButtonType.CALL_TO_ACTION -> onVideoAdClicked()
        }
    }

    /**
     * Opens the ad's click-through URL and reports the click.
     */
    internal fun onVideoAdClicked() {
        uiScope.launch {
            adLifecycleController?.let { lifecycleController ->
                if (lifecycleController.onAdClicked()) {
                    lifecycleController.onVideoEvent(SCSConstants.VideoEvent.CLICK, exoPlayer.currentPosition)
                    lifecycleController.onVideoEvent(SCSConstants.VideoEvent.TIME_TO_CLICK, exoPlayer.currentPosition)
                    openMeasurementManager.getSession(videoLayersController.getVideoFrameLayout())?.onVideoUserInteraction()
                }
            }
        }
    }

    /**
     * Plays while at least half of the ad is viewable, pauses otherwise.
     */
    internal fun onViewabilityStatusChanged(viewabilityStatus: SCSViewabilityStatus) {
        // Saved before any override, so the real status can be applied again later.
        lastViewabilityStatus = viewabilityStatus
        // While the customer feedback dialog is shown, the ad counts as not viewable
        val status = if (customerFeedbackDialogShown) SCSViewabilityStatus(false, 0.0, Rect(0, 0, 0, 0)) else viewabilityStatus
        uiScope.launch {
            if (isExpanded) rootLayout.requestFocus()
            if (!playbackIsCompleted) {
                // Example: a percentage of 0.5 plays and 0.49 pauses, as does any non-viewable
                // status.
                if (status.isViewable && status.percentage >= 0.5) exoPlayer.play() else exoPlayer.pause()
            }
        }
    }

    /**
     * Calls the lifecycle controller's audio playback start/stop when audible playback begins or ends.
     */
    private fun monitorAudioPlaybackChange() {
        // Nothing is reported before a lifecycle controller is set or after onDestroy.
        val lifecycleController = adLifecycleController ?: return
        val audioIsPlaying = !isMuted && exoPlayer.isPlaying
        // Example: unmuted and playing reports start; a pause or a mute then reports stop; a
        // repeated same state reports nothing.
        if (audioIsPlaying != startAudioPlaybackLifecycleCalled) {
            startAudioPlaybackLifecycleCalled = audioIsPlaying
            if (audioIsPlaying) lifecycleController.onAudioPlaybackStart() else lifecycleController.onAudioPlaybackStop()
        }
    }

    //endregion

    //region UI

    /**
     * Handles back button behaviour on full screen mode.
     * @return true if the event was handled, false otherwise.
     */
    internal fun processBackButtonEvent(): Boolean =
        if (isExpanded) {
            // With a fullscreen button, back leaves fullscreen through the close path and is
            // consumed.
            if (configuration.isFullscreenButtonEnabled) {
                onCloseRequested()
                true
            } else {
                // Without one, back is consumed only while the close controller says the ad is not
                // closable yet.
                !videoCloseController.isAdClosable
            }
        } else {
            // Inline ads let the back event pass on.
            false
        }

    /**
     * Shows, hides and sizes the buttons for the skippable mode, the feedback visibility and the expand state.
     */
    private fun updateUI() {
        val showCloseButton = when (configuration.skippableMode) {
            SASAdRendererConfiguration.SkippableMode.ALWAYS -> true
            SASAdRendererConfiguration.SkippableMode.NEVER -> false
        }
        if (showCloseButton) videoCloseController.showCloseButton() else videoCloseController.hideCloseButton()
        val showFeedbackButton = when (configuration.customerFeedbackButtonVisibility) {
            SASAdRendererConfiguration.CustomerFeedbackVisibility.ALWAYS -> true
            SASAdRendererConfiguration.CustomerFeedbackVisibility.NEVER -> false
        }
        if (showFeedbackButton) customerFeedbackController?.showCustomerFeedbackButton() else customerFeedbackController?.hideCustomerFeedbackButton()

        // Regular buttons while expanded, small ones inline.
        val buttonSize = if (isExpanded) SCSButtonSize.REGULAR else SCSButtonSize.SMALL
        videoCloseController.setCloseButtonSize(buttonSize)
        muteController?.setMuteButtonSize(buttonSize)
        customerFeedbackController?.setCustomerFeedbackButtonSize(buttonSize)
        // Keeps the fullscreen button's state in line with the real expand state.
        fullscreenController?.setFullscreen(isExpanded)
    }

    override fun onCloseRequested() {
        adLifecycleController?.closeAdView()
    }

    //endregion

    //region SASAdLifecycleController.StateChangeListener

    override fun onAdViewExpanded() {
        uiScope.launch {
            isExpanded = true
            updateUI()
            // With the mute button the audio mode decides; AUTO mutes when the ringer is silent,
            // on vibrate or cannot be read. Without a mute button the expanded video always plays
            // with sound.
            val muted = if (configuration.isMuteButtonEnabled) {
                when (nativeVideoAd.audioMode) {
                    SASAudioMode.MUTED -> true
                    SASAudioMode.ON -> false
                    SASAudioMode.AUTO -> (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.ringerMode
                        .let { it == null || it == AudioManager.RINGER_MODE_SILENT || it == AudioManager.RINGER_MODE_VIBRATE }
                }
            } else {
                false
            }
            // trackEvents is false, so this automatic change is not tracked as a user mute.
            setMuted(muted, false)
            if (configuration.isFullscreenButtonEnabled) {
                // Expand events are reported only for the fullscreen button flow.
                adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.PLAYER_EXPAND, exoPlayer.currentPosition)
                adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.FULLSCREEN, exoPlayer.currentPosition)
                openMeasurementManager.getSession(videoLayersController.getVideoFrameLayout())?.onVideoFullScreen(true)
            }
        }
    }

    override fun onAdViewFailedToExpand(reason: Exception) {
        uiScope.launch {
            // A failed expand puts the inline button state back.
            isExpanded = false
            updateUI()
        }
    }

    override fun onAdViewCollapsed() {
        uiScope.launch {
            isExpanded = false
            updateUI()
            // Returning inline always mutes, without tracking the change.
            setMuted(true, false)
            if (configuration.isFullscreenButtonEnabled) {
                adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.PLAYER_COLLAPSE, exoPlayer.currentPosition)
                adLifecycleController?.onVideoEvent(SCSConstants.VideoEvent.EXIT_FULLSCREEN, exoPlayer.currentPosition)
                openMeasurementManager.getSession(videoLayersController.getVideoFrameLayout())?.onVideoFullScreen(false)
            }
        }
    }

    //endregion

    //region SCSCustomerFeedbackControllerListener

    override fun onCustomerFeedbackDialogShow() {
        customerFeedbackDialogShown = true
        // Applying the saved status again lets the dialog flag force a pause now.
        lastViewabilityStatus?.also { onViewabilityStatusChanged(it) }
    }

    override fun onCustomerFeedbackDialogDismissed(shouldCloseAd: Boolean) {
        customerFeedbackDialogShown = false
        // After dismissal the real status applies again, so a viewable ad resumes.
        lastViewabilityStatus?.also { onViewabilityStatusChanged(it) }
        if (shouldCloseAd) {
            adLifecycleController?.unloadAd(customerFeedbackController?.placeholderView)
        }
    }

    //endregion

    private companion object {
        /**
         * Short names for the layout constants used throughout renderAd.
         */
        const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
