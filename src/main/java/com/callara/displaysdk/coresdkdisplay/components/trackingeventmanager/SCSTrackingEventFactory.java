/*
 * Supplies the tracking events a tracking event manager fires.
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import androidx.annotation.NonNull;

import java.util.List;

public interface SCSTrackingEventFactory {
    @NonNull
    List<SCSTrackingEvent> getTrackingEvents();
}
