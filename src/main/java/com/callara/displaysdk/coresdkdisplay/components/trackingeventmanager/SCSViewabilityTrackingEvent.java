/*
 * A viewability tracking event, fired once the view has stayed viewable for the minimum duration
 * (ms) with at least the minimum visible fraction (0..1).
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

public interface SCSViewabilityTrackingEvent extends SCSTrackingEvent {
    long getMinViewabilityDuration();

    double getMinViewabilityPercent();
}
