/*
 * The contract for a viewability tracker: start and stop periodic tracking, or read the view's
 * current viewability status on demand.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

import androidx.annotation.NonNull;

public interface SCSViewabilityManagerInterface {
    /*
        Start tracking the view status.
     */
    void startViewabilityTracking();

    /*
        Stop tracking the view status.
     */
    void stopViewabilityTracking();

    /*
        Get the view status.
     */
    @NonNull
    SCSViewabilityStatus getViewabilityStatus();
}
