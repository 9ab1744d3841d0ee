/*
 * Drives a close button from two timers: a countdown delay in milliseconds before the button
 * becomes usable, and an ad duration after which close is requested automatically. Countdown ticks
 * update the label and its finish swaps in the close image; the duration timer's finish calls
 * requestClose, as does a click once isAdClosable is true. Timers only advance through
 * resumeCountDown and pauseCountDown, and requestClose cancels both before notifying the listener.
 */
package com.callara.displaysdk.uicomponent.closebutton

import android.content.Context
import android.view.View
import com.callara.displaysdk.util.timer.SASCountDownTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.ceil

class SASCloseControllerImpl(
    context: Context,
    private val adDuration: Int,
    private val countDownDelay: Int,
    private val closeButton: SASCloseButton = SASCloseButtonView(context)) : SASCloseController {

    override val closeButtonView: View
        get() = closeButton.view

    override var closeControllerListener: SASCloseController.SASCloseControllerListener? = null

    private val durationTimer: SASCountDownTimer = SASCountDownTimer(
        adDuration.toLong(),
        onTickLambda = { },
        onFinishLambda = {
            requestClose()
        }
    )

    private val countDownTimer: SASCountDownTimer = SASCountDownTimer(
        countDownDelay.toLong(),
        onTickLambda = { millisUntilFinished ->
            updateButtonCountDownLabel(millisUntilFinished)
        },
        onFinishLambda = {
            closeButton.displayCloseImage(true)
        }
    )

    init {
        closeButton.setClickListener {
            if (isAdClosable()) {
                requestClose()
            }
        }

        // With a positive delay the label starts at the full delay, e.g. 5000 gives "5"; otherwise
        // the close image shows at once.
        if (countDownDelay > 0) {
            updateButtonCountDownLabel(countDownDelay.toLong())
        } else {
            closeButton.displayCloseImage(true)
        }
    }

    override fun isAdClosable(): Boolean {
        // Closable with no delay, or once the countdown timer has ended or been cancelled; any
        // other timer status makes the click listener ignore clicks.
        return countDownDelay <= 0 || countDownTimer.status ==  SASCountDownTimer.Status.ENDED ||  countDownTimer.status ==  SASCountDownTimer.Status.CANCELED
    }

    override fun resumeCountDown() {
        // A zero or negative value leaves that timer unstarted: no automatic close without a
        // positive adDuration, and no countdown without a positive delay.
        if (adDuration > 0) {
            durationTimer.resume()
        }
        if (countDownDelay > 0) {
            countDownTimer.resume()
        }
    }

    override fun pauseCountDown() {
        durationTimer.pause()
        countDownTimer.pause()
    }

    override fun showCloseButton() {
        CoroutineScope(Dispatchers.Main).launch {
            closeButtonView.visibility = View.VISIBLE
        }
    }

    override fun hideCloseButton() {
        CoroutineScope(Dispatchers.Main).launch {
            closeButtonView.visibility = View.GONE
        }
    }

    private fun requestClose() {
        reset()
        closeControllerListener?.onCloseRequested()
    }

    private fun reset() {
        durationTimer.cancel()
        countDownTimer.cancel()
    }

    // Shows the remaining time in whole seconds, rounded up
    private fun updateButtonCountDownLabel(value: Long) {
        // For example 2500 ms gives 2.5, shown as "3"; 0 shows "0".
        closeButton.updateCountDownLabel(ceil(value / 1000.0).toInt().toString())
    }
}
