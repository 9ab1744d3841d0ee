/*
 * Receives the viewability status from SCSViewabilityManager each time it changes.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

import androidx.annotation.NonNull;

public interface SCSViewabilityManagerListener {
    void onViewabilityStatusChange(@NonNull SCSViewabilityStatus viewabilityStatus);
}
