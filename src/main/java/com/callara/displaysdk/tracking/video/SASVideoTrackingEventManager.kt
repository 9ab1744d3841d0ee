/*
 * Sets out how video events reach their tracking URLs: each event comes with the playback time
 * (ms) it happened at.
 */
package com.callara.displaysdk.tracking.video

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

internal interface SASVideoTrackingEventManager {
    /**
     * Fires the tracking URLs of the given video event.
     * @param videoEvent The video event.
     * @param time The playback time in milliseconds, negative when unknown.
     */
    fun trackVideoEvent(videoEvent: SCSConstants.VideoEvent, time: Long)
}
