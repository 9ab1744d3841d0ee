package com.callara.displaysdk.coresdkdisplay.vast

/**
 * A VAST tracking URL and the name of the event it tracks (Tracking@event, or the element name of
 * a ViewableImpression child).
 */
data class SCSVastTrackingEvent(val eventName: String, val eventUrl: String)
