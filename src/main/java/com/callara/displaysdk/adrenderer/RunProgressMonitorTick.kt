/*
 * Performs one periodic playback-monitoring step: the current position goes to the layers,
 * lifecycle, progress bar and close controllers, then each pending quartile in quartilesMap fires
 * once and is removed, so that map shrinks over the ad's run.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController

internal suspend fun SASNativeVideoAdRenderer.runProgressMonitorTick() {
    //player progress as a ratio of the duration
    val progress = exoPlayer.currentPosition.toDouble() / exoPlayer.duration

    //notify the video layers controller of the monitor tick
    videoLayersController.onProgressMonitorTick(progressMonitorTaskPeriod)

    //forward the progress to the ad lifecycle controller
    adLifecycleController?.playbackProgressedToTime(exoPlayer.currentPosition)

    //update the percentage of progress bar
    progressBarController?.progressToTime(exoPlayer.currentPosition)

    videoCloseController.onPlaybackProgressToTime(
        SASVideoCloseController.PlaybackStatus.PLAYING,
        exoPlayer.currentPosition
    )

    //check for the quartiles and send the callback if necessary
    quartilesMap.filterKeys { it <= progress }.forEach {

        //send quartile callback to the ad lifecycle controller
        adLifecycleController?.onVideoEvent(it.value, exoPlayer.currentPosition)

        //remove the quartile from the map (so we don't trigger it again)
        quartilesMap.remove(it.key)

        //update the measurement session (if needed)
        openMeasurementManager.getSession(videoLayersController.getVideoFrameLayout())?.let { session ->
            when (it.value) {
                SCSConstants.VideoEvent.FIRST_QUARTILE -> session.onVideoFirstQuartile()
                SCSConstants.VideoEvent.THIRD_QUARTILE -> session.onVideoThirdQuartile()
                SCSConstants.VideoEvent.MIDPOINT -> session.onVideoMidPoint()
                else -> {}
            }
        }
    }
}
