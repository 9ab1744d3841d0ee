/*
 * Holds one viewability tracking event as an immutable value and exposes it through the
 * SCSViewabilityTrackingEvent getters. It fires once, after the view has been viewable for the
 * minimum duration with at least the minimum visible fraction.
 */
package com.callara.displaysdk.tracking.viewability

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSViewabilityTrackingEvent

/**
 * Class representing a viewability tracking event.
 *
 * @property eventName The name of the event ("viewcount", or "Viewable" for VAST).
 * @property urls The tracking URL for the event.
 * @property isVideo Whether the event belongs to a video ad.
 * @property minViewabilityDuration The minimum viewable duration in milliseconds.
 * @property minViewabilityPercent The minimum visible fraction of the view, from 0 to 1.
 */
data class SASViewabilityTrackingEvent internal constructor(
    private val eventName: String,
    private val urls: String,
    val isVideo: Boolean,
    private val minViewabilityDuration: Long,
    private val minViewabilityPercent: Double
) : SCSViewabilityTrackingEvent {

    override fun getEventName(): String {
        return eventName
    }

    override fun getEventUrl(): String {
        return urls
    }

    override fun isEventConsumable(): Boolean {
        return true
    }

    override fun getMinViewabilityDuration(): Long {
        return minViewabilityDuration
    }

    override fun getMinViewabilityPercent(): Double {
        return minViewabilityPercent
    }
}
