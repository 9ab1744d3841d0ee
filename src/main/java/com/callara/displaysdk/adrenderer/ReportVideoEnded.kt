/*
 * Signals only the close controller that the video has ended.
 */
package com.callara.displaysdk.adrenderer

internal suspend fun SASNativeVideoAdRenderer.reportVideoEnded() {
    videoCloseController.onVideoEnded()
}
