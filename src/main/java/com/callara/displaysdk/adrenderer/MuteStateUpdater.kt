/*
 * Applies one mute or unmute to the player and can also report it, holding the lifecycle event
 * back until a controller exists. The state comes from the constructor, so each instance covers
 * one change.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.util.deferredtask.SASDeferredTask

/**
 * Switches the player between muted and unmuted, updates the mute button and,
 * if requested, reports the volume change to Open Measurement and the
 * matching video event (`MUTE` / `UNMUTE`) to [renderer]'s lifecycle
 * controller.
 *
 * @param isMuted `true` to mute, `false` to unmute.
 * @param trackEvents `true` to report the change; `false` to toggle the audio
 * silently.
 */
internal class MuteStateUpdater(
    private val isMuted: Boolean,
    private val renderer: SASNativeVideoAdRenderer,
    private val trackEvents: Boolean
) {

    fun update() {
        // Volume is set to exactly 0 or 1, so unmuting restores full volume rather than any
        // earlier level.
        val videoEvent = if (isMuted) {
            renderer.exoPlayer.volume = 0f
            SCSConstants.VideoEvent.MUTE
        } else {
            renderer.exoPlayer.volume = 1f
            SCSConstants.VideoEvent.UNMUTE
        }

        renderer.muteController?.setMuted(isMuted)
        // This is read now, so the deferred event reports the position at the moment of the
        // change, not the position when the task finally runs.
        val playerPosition = renderer.exoPlayer.currentPosition

        if (trackEvents) {
            // Open Measurement gets the new volume only if there is a session for the video frame
            // layout.
            renderer.openMeasurementManager.getSession(
                renderer.videoLayersController.getVideoFrameLayout()
            )?.onVolumeChange(renderer.exoPlayer.volume)
            // The task reports success only once a lifecycle controller is available
            renderer.deferredTaskExecutor.addTask(SASDeferredTask {
                renderer.adLifecycleController?.let {
                    it.onVideoEvent(videoEvent, playerPosition)
                    true
                } ?: false
            })
        }
    }
}
