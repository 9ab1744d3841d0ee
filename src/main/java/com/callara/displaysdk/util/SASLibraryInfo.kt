/*
 * Supplies fixed identifying values for the Display SDK by implementing SASLibraryInfoInterface as
 * a single shared object, so every caller reads the same instance. Every value is a constant set
 * when the object is initialized. Only isDebug is a var, and SASLog reads it once, when it is
 * created, to pick debug or release logging.
 */
package com.callara.displaysdk.util

import com.callara.displaysdk.BuildConfig

/**
 * Internal API that provides different information related to the Display SDK library.
 */
internal object SASLibraryInfo : SASLibraryInfoInterface() {

    /**
     * The name of the Display SDK.
     */
    override val name: String = "displaysdk"

    /**
     * The marketing name of the Display SDK.
     */
    override val marketingName: String = "Callara-Display-SDK"

    /**
     * The version of the Display SDK.
     */
    override val version: String = BuildConfig.DISPLAY_VERSION_NAME

    /**
     * The database version of the Display SDK.
     */
    override val databaseVersionId: Int = 3133

    /**
     * The platform name of the Display SDK.
     */
    override val platformName: String = "Android"

    /**
     * The revision of the Display SDK.
     */
    override val revision: String = BuildConfig.REVISION_NUMBER

    /**
     * Returns if the Display SDK is on debug mode or not.
     *
     * `true` for debug logs.
     *
     * `false` for release logs.
     */
    override var isDebug: Boolean = false
        /**
         * The setter is private, so only this object can change debug mode, and nothing shown here
         * assigns it, so it stays false.
         */
        private set
}
