/*
 * Supplies the two location sources a location manager chooses from: the one detected on the
 * device and the one forced by the app.
 */
package com.callara.displaysdk.coresdkdisplay.util.location;

import android.location.Location;

import androidx.annotation.Nullable;

public interface SCSLocationManagerDataSource {
    @Nullable
    Location getAutomaticLocation();

    @Nullable
    Location getForcedLocation();
}
