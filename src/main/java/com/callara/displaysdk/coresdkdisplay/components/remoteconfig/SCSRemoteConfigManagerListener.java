package com.callara.displaysdk.coresdkdisplay.components.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A series of callback methods to notify the remote configuration fetch.
 */
public interface SCSRemoteConfigManagerListener {

    /**
     * Callback used to notify about a successful configuration request.
     *
     * @param smartConfiguration the remote configuration to be notified.
     * @param errorReportingRules the additional configuration (Optional) to be notified.
     * @deprecated Use {@link #onConfigurationFetched(SCSRemoteConfig)} instead.
     */
    @Deprecated
    default void onConfigurationFetched(@NonNull Map<String, Object> smartConfiguration, @Nullable Map<String, Object> errorReportingRules) {}

    /**
     * Callback used to notify about a successful configuration request.
     *
     * @param remoteConfig the remote configuration to be notified. {@see SCSRemoteConfig}
     */
    void onConfigurationFetched(@NonNull SCSRemoteConfig remoteConfig);

    /**
     * Callback used to notify a failure happened during the configuration fetch.
     *
     * @param reason the exception describing the failure
     */
    void onConfigurationFetchFailed(@NonNull Exception reason);
}
