/*
 * Contract for a video ad's close button controller: the player reports playback status, position
 * in milliseconds and the end of the video, while the controller exposes its button view, size,
 * visibility and closability and reports close requests through its listener.
 */
package com.callara.displaysdk.uicomponent.closebutton

import android.view.View
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize

/**
 * Unlike SASCloseController it has no resume or pause calls, so progress arrives through
 * onPlaybackProgressToTime.
 */
interface SASVideoCloseController {

    /**
     * A view that contains the visual representation of the close button.
     */
    val closeButtonView: View

    /**
     * Video close controller listener.
     */
    var videoCloseControllerListener: SASVideoCloseControllerListener?

    /**
     * Playback status of the video.
     */
    enum class PlaybackStatus{
        // Passed with every progress update so the controller can tell a paused video from a
        // playing one at the same position.
        PAUSED,
        PLAYING
    }

    /**
     * Notifies this [SASVideoCloseController] of the video's current playback progress.
     *
     * @param playbackStatus Current [PlaybackStatus] of the video.
     * @param playbackPosition Current progress time of the video in milliseconds.
     */
    fun onPlaybackProgressToTime(playbackStatus: PlaybackStatus, playbackPosition: Long)


    /**
     * Whether or not the ad can be closed.
     *
     * @return `true` if close is permitted.
     */
    val isAdClosable: Boolean

    /**
     * Hides the button.
     */
    fun hideCloseButton()

    /**
     * Notifies this [SASVideoCloseController] that the video has ended.
     */
    fun onVideoEnded()

    /**
     * Sets the button size of the close button.
     *
     * @param size The size
     */
    fun setCloseButtonSize(size: SCSButtonSize)

    /**
     * Makes the button visible.
     */
    fun showCloseButton()

    /**
     * Interface definition for callbacks to be invoked by the close controller.
     */
    interface SASVideoCloseControllerListener {
        /**
         * Called when the user has requested to close the ad.
         */
        fun onCloseRequested()
    }
}
