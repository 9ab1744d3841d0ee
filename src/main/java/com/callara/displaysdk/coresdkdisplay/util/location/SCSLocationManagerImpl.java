/*
 * Supplies the device location only when the identity's consent check allows it. A location forced
 * through the data source takes priority over the automatic one.
 */
package com.callara.displaysdk.coresdkdisplay.util.location;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentityInterface;

public class SCSLocationManagerImpl implements SCSLocationManager {

    @NonNull
    private SCSIdentityInterface identity;

    @NonNull
    private SCSLocationManagerDataSource dataSource;

    public SCSLocationManagerImpl(@NonNull SCSLocationManagerDataSource dataSource, @NonNull SCSIdentityInterface identity) {
        this.dataSource = dataSource;
        this.identity = identity;
    }

    /**
     * The consent check runs before the data source is queried, so neither location source is read
     * when location may not be sent. In that case, and when both sources give null, the result is
     * null.
     */
    @Nullable
    @Override
    public Location getLocation() {
        Location location = null;
        if (identity.canSendLocation()) {
            Location forcedLocation = dataSource.getForcedLocation();
            if (forcedLocation != null) {
                location = forcedLocation;
            } else {
                location = dataSource.getAutomaticLocation();
            }
        }

        return location;
    }
}
