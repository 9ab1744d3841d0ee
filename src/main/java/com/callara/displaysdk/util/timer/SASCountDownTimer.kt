/*
 * Counts down a fixed duration on a background java.util.Timer, calling onTickLambda with the
 * milliseconds left and onFinishLambda when it runs out. resume() both starts and resumes, but
 * schedules the single repeating task only on the first start. pause() and cancel() work through
 * the shared status field: while paused the task keeps firing but skips its work, and cancel()
 * also stops the Timer.
 */
package com.callara.displaysdk.util.timer

import java.util.Timer
import java.util.TimerTask

/**
 * Simple countDownTimer that allows to pause, resume and cancel the countDown.
 * It uses a [Timer] under the hood.
 *
 * @constructor
 * @param countDownDuration The duration of the timer, in milliseconds.
 * @param onTickLambda The lambda to execute on each tick, with the remaining time in millisecond as parameter
 * @param onFinishLambda The lambda to execute on finish
 * @param tickDuration The amount of time between each tick, in milliseconds. Defaults to 250.
 */
class SASCountDownTimer(
    private val countDownDuration: Long,
    private val tickDuration: Long = 250L,
    private val onTickLambda: (Long) -> Unit,
    private val onFinishLambda: () -> Unit,
) {

    enum class Status {
        NOT_STARTED,
        RUNNING,
        PAUSED,
        ENDED,
        CANCELED
    }

    @Volatile
    var status: Status = Status.NOT_STARTED
        private set

    private val timer = Timer()
    private var timeLeftBeforeFinish = 0L

    /**
     * Starts or resumes the count down:
     * - Start it if it was not started yet.
     * - Resume the count down if it was paused.
     * - Do nothing if it was already running
     * - Do nothing if it was already ended or canceled
     */
    fun resume() {
        // Only the status changes here: the task scheduled at first start is still firing and
        // counts down again as soon as it sees RUNNING.
        if (status == Status.PAUSED) {
            status = Status.RUNNING
        }
        if (status == Status.NOT_STARTED) {
            status = Status.RUNNING
            timeLeftBeforeFinish = countDownDuration
            // The first run comes one tickDuration after the start, then one every tickDuration,
            // on the Timer's own thread, so both callbacks run off the caller's thread.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if (status == Status.RUNNING) {
                        // Example: 1000 ms with 250 ms ticks reports 750, 500 and 250, then the
                        // fourth run reaches 0 and finishes instead of ticking.
                        timeLeftBeforeFinish -= tickDuration
                        if (timeLeftBeforeFinish > 0) {
                            onTickLambda(timeLeftBeforeFinish)
                        } else {
                            status = Status.ENDED
                            onFinishLambda()
                            // No further runs occur after this, and ENDED makes later resume()
                            // calls do nothing.
                            timer.cancel()
                        }
                    }
                }
            }, tickDuration, tickDuration)
        }
    }

    /**
     * Pauses the count down if it was running, otherwise do nothing.
     */
    fun pause() {
        if (status == Status.RUNNING) {
            status = Status.PAUSED
        }
    }

    /**
     * Cancels the count down.
     */
    fun cancel() {
        status = Status.CANCELED
        timer.cancel()
    }
}
