package com.callara.displaysdk.coresdkdisplay.util;

import androidx.annotation.NonNull;

/**
 * Describes info about a built binary.
 */
public interface SCSLibraryInfoInterface {
    /**
     * Get the name of the binary, project or solution.
     *
     * @return Library name.
     */
    @NonNull
    String getName();

    /**
     * The marketing name, for example Smart-Display-SDK.
     *
     * @return Marketing name for the library.
     */
    @NonNull
    String getMarketingName();

    /**
     * Library version.
     *
     * @return Library version.
     */
    @NonNull
    String getVersion();

    /**
     * Check if Library was built in debug mode.
     *
     * @return True or false
     */
    boolean isBuiltInDebug();

    /**
     * Checks the revision of the code from which the library was built
     *
     * @return The string representation of the revision.
     */
    @NonNull
    String getRevision();
}
