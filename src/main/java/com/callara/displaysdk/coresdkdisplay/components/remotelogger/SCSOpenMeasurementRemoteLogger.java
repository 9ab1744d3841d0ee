/*
 * Declares how Open Measurement events reach the remote logger: informational messages and API
 * errors, each tagged with the OMID implementation type. Only that type argument is required.
 * Every message, vendor key, tag and exception may be null, so implementations must accept absent
 * values and still record an entry under the Open Measurement node.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogOpenMeasurementNode;

public interface SCSOpenMeasurementRemoteLogger {

    /**
     * Logs an information node into the {@link SCSLogOpenMeasurementNode} node of the SDK OM remote logger with the given parameters.
     *
     * @param vendorName The vendor name of the information node, can be {@code null}.
     * @param jsLibraryUrl The URL of the vendor's verification script, can be {@code null}.
     * @param type The OMID SDK type.
     */
    void logOMInfo(@Nullable String vendorName, @Nullable String jsLibraryUrl, @NonNull SCSLogOpenMeasurementNode.ImplementationType type);

    /**
     * Logs an error node into the {@link SCSLogOpenMeasurementNode} node of the SDK OM remote logger with the given parameters.
     *
     * @param exception The error which occurred. Can be {@code null}.
     * @param vendorName The vendor name of the error, can be {@code null}.
     * @param jsLibraryUrl The URL of the vendor's verification script, can be {@code null}.
     * @param type The OMID SDK type.
     */
    void logOMAPIError(@Nullable Exception exception, @Nullable String vendorName, @Nullable String jsLibraryUrl, @NonNull SCSLogOpenMeasurementNode.ImplementationType type);
}
