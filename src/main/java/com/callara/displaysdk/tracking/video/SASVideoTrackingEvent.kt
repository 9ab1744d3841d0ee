/*
 * Holds one video tracking event as an immutable value and exposes it through the
 * SCSVideoTrackingEvent getters, so the core tracking manager can read its name, URL, fire-once
 * flag and offset. Being a data class, two events with equal fields compare equal.
 */
package com.callara.displaysdk.tracking.video

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSVideoTrackingEvent

/**
 * Class representing a video tracking event.
 *
 * @property eventName The name of the event.
 * @property eventUrl The tracking URL for the event.
 * @property isConsumable Indicates whether the event is consumable (i.e., it should only be fired once).
 * @property eventOffset The corresponding offset time for the event (if applicable).
 */
data class SASVideoTrackingEvent internal constructor(
    private val eventName: String,
    private val eventUrl: String,
    private val isConsumable: Boolean = false,
    private val eventOffset: Long = -1L
) : SCSVideoTrackingEvent {

    override fun getEventName(): String {
        return eventName
    }

    override fun getEventUrl(): String {
        return eventUrl
    }

    /**
     * @return Whether the event is consumable. A consumable event should not be fired more than once.
     */
    override fun isEventConsumable(): Boolean {
        return isConsumable
    }

    /**
     * Returns -1 when the event was built without an offset.
     */
    override fun getEventOffset(): Long {
        return eventOffset
    }
}
