/*
 * Sets out how a viewability tracker is used. It is started and stopped around a session and given
 * each new viewability status to decide which events fire. It can also get the video playback time
 * to stamp onto some events.
 */
package com.callara.displaysdk.tracking.viewability

import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus

internal interface SASViewabilityTrackingEventManager {
    /**
     * Starts viewability tracking manager.
     */
    fun startViewabilityTracking()

    /**
     * Stops viewability tracking manager.
     */
    fun stopViewabilityTracking()

    /**
     * Called when viewability status is updated and tracking must be done according to that status.
     * @param viewabilityStatus The last viewability status.
     */
    fun viewabilityUpdated(viewabilityStatus: SCSViewabilityStatus)

    /**
     * Sets the video playback progress time. This is necessary to report the position of certain viewability events.
     * @param time The current progress time to report.
     */
    fun playbackProgressedToTime(time: Long)
}
