/*
 * A tracking event factory that hands out a fixed copy of the events it was built with.
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SCSTrackingEventDefaultFactory implements SCSTrackingEventFactory {
    @NonNull
    private final List<SCSTrackingEvent> trackingEvents;

    public SCSTrackingEventDefaultFactory(@NonNull List<? extends SCSTrackingEvent> trackingEvents) {
        this.trackingEvents = new ArrayList<SCSTrackingEvent>(trackingEvents);
    }

    @NonNull
    @Override
    public List<SCSTrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }
}
