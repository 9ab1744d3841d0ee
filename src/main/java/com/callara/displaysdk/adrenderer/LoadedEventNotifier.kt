/*
 * Sends the LOADED video event to the lifecycle controller, stamped with the player's playback
 * position.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

/**
 * Tells [controller] the video ad has finished loading at the player's
 * current position.
 */
internal class LoadedEventNotifier(
    private val controller: SASAdLifecycleController,
    private val renderer: SASNativeVideoAdRenderer
) {

    fun notifyLoaded() {
        // The position is read from exoPlayer at call time, so a later call reports a later
        // position.
        controller.onVideoEvent(
            SCSConstants.VideoEvent.LOADED,
            renderer.exoPlayer.currentPosition
        )
    }
}
