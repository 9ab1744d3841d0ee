package com.callara.displaysdk.util

/**
 * Internal API that provides different information related to the Display SDK library.
 */
abstract class SASLibraryInfoInterface {
    /**
     * The name of the Display SDK.
     */
    abstract val name: String

    /**
     * The marketing name of the Display SDK.
     */
    abstract val marketingName: String

    /**
     * The version of the Display SDK.
     */
    abstract val version: String

    /**
     * The platform name of the Display SDK.
     */
    internal abstract val platformName: String

    /**
     * The revision of the Display SDK.
     */
    internal abstract val revision: String

    /**
     * The database version of the Display SDK.
     */
    internal abstract val databaseVersionId: Int

    /**
     * Returns if the Display SDK is on debug mode or not.
     *
     * Set to `true` for debug logs.
     *
     * Set to `false` for release logs.
     */
    internal abstract val isDebug: Boolean
}
