/*
 * Sends the COMPLETE video event with the current position to the given lifecycle controller, with
 * no measurement-session call.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

internal suspend fun SASNativeVideoAdRenderer.reportPlaybackComplete(
    lifecycleController: SASAdLifecycleController,
) {
    lifecycleController.onVideoEvent(SCSConstants.VideoEvent.COMPLETE, exoPlayer.currentPosition)
}
