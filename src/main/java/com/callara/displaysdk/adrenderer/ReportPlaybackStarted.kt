/*
 * Reports video start: impression then START go to the lifecycle controller, and to the
 * measurement session when the frame has one.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

internal suspend fun SASNativeVideoAdRenderer.reportPlaybackStarted(
    lifecycleController: SASAdLifecycleController,
) {
    lifecycleController.onImpression()

    //send start to the ad lifecycle controller
    lifecycleController.onVideoEvent(SCSConstants.VideoEvent.START, exoPlayer.currentPosition)

    openMeasurementManager.getSession(videoLayersController.getVideoFrameLayout())?.let { session ->
        session.onImpression()
        // Milliseconds to seconds, e.g. a 15000 ms duration becomes 15.0.
        session.onVideoStart(exoPlayer.duration / 1000f, exoPlayer.volume)
    }
}
