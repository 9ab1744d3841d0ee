package com.callara.displaysdk.coresdkdisplay.util;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface to the platform services providers.
 */
public interface SCSPlatformServicesApiProxy {

    /**
     * Name of the method getting the advertising id.
     */
    String GET_ADVERTISING_ID_METHOD_NAME = "getAdvertisingID";

    /**
     * Name of the method checking whether limit ad tracking is enabled.
     */
    String IS_LIMIT_AD_TRACKING_ENABLED_METHOD_NAME = "isLimitAdTrackingEnabled";

    /**
     * Name of the method getting the platform location.
     */
    String GET_LOCATION_METHOD_NAME = "getPlatformLocation";

    /**
     * Get the advertising id.
     * <p>
     * If the provider cannot get the ID - returns null without exception.
     *
     * @param context The application context
     * @return The advertising id string.
     */
    @Nullable
    String getAdvertisingID(@NonNull final Context context);

    /**
     * Is limit ad tracking enabled?
     *
     * @param context The application context
     * @return Boolean value if the limit ad tracking enabled.
     */
    boolean isLimitAdTrackingEnabled(@NonNull final Context context);

    /**
     * Get the platform location.
     * <p>
     * If the provider cannot get the location - returns null.
     *
     * @return A {@link Location} object or null if a location cannot be found.
     */
    @Nullable
    Location getPlatformLocation();
}
