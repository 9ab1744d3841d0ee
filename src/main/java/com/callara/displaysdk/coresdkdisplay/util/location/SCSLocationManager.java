/*
 * Gives the location the SDK may send with an ad call, or null when there is none or it may not be
 * sent.
 */
package com.callara.displaysdk.coresdkdisplay.util.location;

import android.location.Location;

import androidx.annotation.Nullable;

public interface SCSLocationManager {
    @Nullable
    Location getLocation();
}
