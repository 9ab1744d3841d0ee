/*
 * Reports a PAUSED status with the current position to the close controller, mirroring the monitor
 * tick's PLAYING report.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.uicomponent.closebutton.SASVideoCloseController

internal suspend fun SASNativeVideoAdRenderer.reportPausedPlayback() {
    videoCloseController.onPlaybackProgressToTime(
        SASVideoCloseController.PlaybackStatus.PAUSED,
        exoPlayer.currentPosition,
    )
}
