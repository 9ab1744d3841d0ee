/*
 * Converts an inline VAST ad's tracking data into SDK tracking event lists. Video events come from
 * the first linear creative, filtered by two event-name sets. Viewability events keep only entries
 * that map to the VIEWABLE value. Each getter builds a new list on every access.
 */
package com.callara.displaysdk.vast

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdInline
import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent

@Suppress("unused")
internal val SCSVastAdInline.videoTrackingEvents: List<SASVideoTrackingEvent>
    get() =  mutableListOf<SASVideoTrackingEvent>().apply {
        // With no linear creatives the list stays empty, and creatives after the first are
        // ignored.
        linearCreatives.firstOrNull()?.let { creative ->
            creative.trackingEventList.asSequence().filter {
                // Names in neither set are dropped, and each matching tracking entry yields one
                // event.
                Constants.consumableEventSet.contains(it.eventName) || Constants.nonConsumableEventSet.contains(it.eventName)
            }.forEach {
                // isConsumable is true only for names in the consumable set, and every
                // offset is fixed at -1L.
                add(
                    SASVideoTrackingEvent(
                        eventName = it.eventName,
                        eventUrl = it.eventUrl,
                        isConsumable = Constants.consumableEventSet.contains(it.eventName),
                        eventOffset = -1L
                    )
                )
            }
        }
    }

@Suppress("unused")
internal val SCSVastAdInline.viewabilityTrackingEvents: List<SASViewabilityTrackingEvent>
    get() = mutableListOf<SASViewabilityTrackingEvent>().apply {
        // If no event resolves to VIEWABLE, the result is an empty list.
        viewabilityEvents.forEach{ eventModel ->
            if (SCSConstants.ViewabilityEvent.VIEWABLE == SCSConstants.ViewabilityEvent.enumValueFromEventName(eventModel.eventName)) {
                // The thresholds are fixed: a minimum duration of 2000 ms and a minimum percent of
                // 0.5.
                add(
                    SASViewabilityTrackingEvent(
                        eventName = eventModel.eventName,
                        urls = eventModel.eventUrl,
                        isVideo = true,
                        minViewabilityDuration = SCSConstants.EventTracking.VIEWABILITY_METRICS_EXPOSITION_TIME,
                        minViewabilityPercent = SCSConstants.EventTracking.VIEWABILITY_METRICS_DEFAULT_AREA
                    )
                )
            }
        }
    }
