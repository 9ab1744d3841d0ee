/*
 * Extends the core viewability tracker so the viewable and view-count events carry the current
 * video playback position. The last time passed to playbackProgressedToTime is kept in a field and
 * read when the base class asks for an event's macro replacements. The time must therefore be set
 * before those events fire for it to be included.
 */
package com.callara.displaysdk.tracking.viewability

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventFactory
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSViewabilityTrackingEvent
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSViewabilityTrackingEventManager
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import kotlin.math.max

internal class SASViewabilityTrackingEventManagerImpl(
    eventFactory: SCSTrackingEventFactory
) : SCSViewabilityTrackingEventManager(eventFactory, HashMap<String, String>()), SASViewabilityTrackingEventManager {

    /**
     * -1 means no playback time is known yet, and the position macro is then left out.
     */
    private var progressTime: Long = -1

    override fun getVariablesForEvent(event: SCSViewabilityTrackingEvent): Map<String, String> {
        val variables: MutableMap<String, String> = super.getVariablesForEvent(event)

        if (progressTime >= 0 &&
            (SCSConstants.ViewabilityEvent.VIEWABLE.toString() == event.eventName ||
                SCSConstants.SmartMetric.VIEWCOUNT.toString() == event.eventName)
        ) {
            // For example, 12345 ms gives "12.345".
            variables["num1={0}&"] = (max(progressTime, 0L) / 1000.0).toString()
        }

        return variables
    }

    override fun playbackProgressedToTime(time: Long) {
        progressTime = time
    }
}
