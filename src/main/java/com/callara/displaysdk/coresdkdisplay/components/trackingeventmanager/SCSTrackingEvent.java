/*
 * A tracking event: a named URL, fired once when it is consumable.
 */
package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import androidx.annotation.NonNull;

public interface SCSTrackingEvent {
    @NonNull
    String getEventName();

    @NonNull
    String getEventUrl();

    boolean isEventConsumable();
}
