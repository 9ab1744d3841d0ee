/*
 * Reports the LOADED video event to the lifecycle controller along with the renderer's current
 * playback position.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

internal fun SASVpaidAdRenderer.notifyVideoLoaded(controller: SASAdLifecycleController) {
    controller.onVideoEvent(SCSConstants.VideoEvent.LOADED, currentPosition)
}
