/*
 * Controls the close button of a video ad. The button stays locked behind a countdown derived from
 * the video duration, and the countdown label updates as playback progresses. The ad becomes
 * closable when the countdown reaches zero, when playback stalls too long, or when the video ends.
 * Stall detection compares successive playback positions and schedules tasks on one shared Timer.
 * setAdClosable and requestClose both stop that Timer through reset. View changes are dispatched
 * to the main thread through uiScope.
 */
package com.callara.displaysdk.uicomponent.closebutton

import android.content.Context
import android.util.TypedValue
import android.view.View
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Controller of the close button dedicated for the video ads.
 */
internal class SASVideoCloseControllerImpl(
    context: Context,
    videoDuration: Long,
    closeButtonCountDownDuration: Long,
    private val autoCloseWhenVideoEnds: Boolean = false,
    private val closeButton: SASCloseButton = SASCloseButtonView(context),
    private val forceCloseAfterStallDelay: Long = 10000L,
    private val cancelStallDelay: Long = 2000L,
) : SASVideoCloseController {

    /**
     * Main.immediate runs a launched block at once when the caller is already on the main thread,
     * and posts it otherwise.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main.immediate)

    override val closeButtonView: View = closeButton.view

    override var videoCloseControllerListener: SASVideoCloseController.SASVideoCloseControllerListener? = null

    override var isAdClosable = false
        private set

    // The initial countdown delay (in milliseconds)
    private var initialCountdownDelay: Long = -1

    // The latest playback position received by onPlaybackProgressToTime()
    private var latestPlaybackPosition: Long = -1

    // Timer triggered when stalling occurs
    private var stallTimer: Timer = Timer()
    private var stallTimerTask: TimerTask? = null
    private var cancelStallTimerTask: TimerTask? = null

    /**
     * A negative countdown is a percentage of the video: duration 30000 with countdown -50 gives
     * 0.5 and a delay of 15000. A positive countdown is clamped to the duration, so 40000 becomes
     * 30000.
     */
    init {
        closeButton.setClickListener {
            if (isAdClosable)
                requestClose()
        }
        // Just calculate how long the close button should stay hidden after the beginning of the video
        initialCountdownDelay = if (closeButtonCountDownDuration < 0L){
            // Negative, so computed as a percentage
            val percentage = (-0.01 * closeButtonCountDownDuration).coerceIn(0.0, 1.0)
            (percentage * videoDuration.coerceAtLeast(0L)).toLong()
        } else {
            // Aboslute value (from the specified duration)
            closeButtonCountDownDuration.coerceIn(0L, videoDuration.coerceAtLeast(0L))
        }

        // A zero delay, from a zero countdown or a zero duration, makes the ad closable from the
        // start.
        if (initialCountdownDelay > 0L) {
            updateButtonCountDownLabel(initialCountdownDelay)
        } else {
            setAdClosable()
        }
    }

    override fun showCloseButton() {
        uiScope.launch {
            closeButtonView.visibility = View.VISIBLE
        }
    }

    override fun hideCloseButton() {
        uiScope.launch {
            closeButtonView.visibility = View.GONE
        }
    }

    override fun setCloseButtonSize(size: SCSButtonSize) {
        val dp = size.dp
        val displayMetrics = closeButtonView.context.resources.displayMetrics
        // This converts dp to pixels using the screen density, so 40 dp at density 2.0 gives 80
        // px.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            displayMetrics
        ).toInt()

        uiScope.launch {
            val params = closeButtonView.layoutParams
            params.width = px
            params.height = px
            // Reassigning the layout params makes the view request a new layout with the new size.
            closeButtonView.layoutParams = params
        }
    }

    override fun onPlaybackProgressToTime(playbackStatus: SASVideoCloseController.PlaybackStatus, playbackPosition: Long) {
        if (isAdClosable)
            return

        // We currently display a countdown label for the close button
        // Compute the position for the countdown of the close button (using the initialCountdownDelay)
        val currentCountDownDelay = (initialCountdownDelay - playbackPosition).coerceAtLeast(0L)

        // For example, with a delay of 15000 and a position of 12300, 2700 ms remain and the label
        // shows "3".
        if (currentCountDownDelay == 0L) {
            setAdClosable()
            return
        }
        updateButtonCountDownLabel(currentCountDownDelay)

        // Detect the end of the stalling
        try {
            // A stall means the status is PLAYING but the position has not changed since the last
            // call. Only the first stalled call schedules the forced unlock, because
            // stallTimerTask stays non-null afterwards.
            if (playbackStatus == SASVideoCloseController.PlaybackStatus.PLAYING && playbackPosition == latestPlaybackPosition) {
                // stalling
                cancelStallTimerTask?.cancel()
                cancelStallTimerTask = null
                if (stallTimerTask == null) {
                    // Instantiate an complete timerTask so it can be canceled as soon as we playing again
                    stallTimerTask = object : TimerTask() {
                        override fun run() {
                            // This runs on the Timer's background thread, not the main thread.
                            setAdClosable()
                        }
                    }
                    stallTimer.schedule(stallTimerTask, forceCloseAfterStallDelay)
                }
            } else {
                // Not stalling
                val stallTask = stallTimerTask
                // When progress resumes, the stall task is cancelled only after cancelStallDelay.
                // A new stall inside that window cancels the pending cancellation and keeps the
                // original deadline.
                if (stallTask != null) {
                    if (cancelStallTimerTask == null) {
                        cancelStallTimerTask = object : TimerTask() {
                            override fun run() {
                                stallTask.cancel()
                                stallTimerTask = null
                            }
                        }
                        stallTimer.schedule(cancelStallTimerTask, cancelStallDelay)
                    }
                }
            }
        } catch (_: Exception) { }

        // The position is stored after the check, so the next call compares against this one.
        latestPlaybackPosition = playbackPosition
    }

    override fun onVideoEnded() {
        reset()
        if (autoCloseWhenVideoEnds) {
            requestClose()
        } else {
            setAdClosable()
        }
    }

    private fun requestClose() {
        reset()
        videoCloseControllerListener?.onCloseRequested()
    }

    private fun reset() {
        // Timer.cancel drops every scheduled task. After it, schedule throws
        // IllegalStateException, which the try block in onPlaybackProgressToTime absorbs.
        stallTimer.cancel()
        stallTimerTask?.cancel()
        cancelStallTimerTask?.cancel()
    }

    private fun updateButtonCountDownLabel(value: Long) {
        // The value is rounded up to whole seconds, so 2700 and 3000 both display "3".
        closeButton.updateCountDownLabel(ceil(value / 1000.0).toInt().toString())
    }

    private fun setAdClosable() {
        // Nothing sets this back to false, and onPlaybackProgressToTime returns at once while it
        // is true.
        isAdClosable = true
        closeButton.displayCloseImage(true)
        reset()
    }

}
