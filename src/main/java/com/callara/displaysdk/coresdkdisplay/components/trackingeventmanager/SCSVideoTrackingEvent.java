/*
 * A video tracking event, with the playback offset it belongs to (-1 when it has none).
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

public interface SCSVideoTrackingEvent extends SCSTrackingEvent {
    long getEventOffset();
}
