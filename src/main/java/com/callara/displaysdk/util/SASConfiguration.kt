/*
 * Holds the SDK's process-wide settings in a singleton, plus a one-time configure step. After the
 * first call, configure returns early, before any core initialization runs again. The log data
 * source and the location data source read the mutable flags each time they are asked. Changes to
 * isLoggingEnabled or automaticLocationDetectionAllowed therefore take effect without calling
 * configure again.
 */
package com.callara.displaysdk.util

import android.content.Context
import android.location.Location
import android.util.Log

import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.util.location.SCSLocationManagerDataSource
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLogDataSource
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfig

object SASConfiguration : SASConfigurationInterface() {
    override var isConfigured: Boolean = false
        /**
         * Only configure sets this flag, and nothing in this object resets it to false.
         */
        private set

    override var isLoggingEnabled: Boolean = false

    override var isCreativeFeedbackButtonDisplayed: Boolean = true

    override var digitalServiceActConfig: SASDigitalServiceActConfig? = null

    override var publisherUserIdentifier: String? = null

    override var isClickRedirectionToDefaultBrowserEnabled: Boolean = false

    /**
     * Global ad call timeout in milliseconds.
     *
     * Default value is 10 seconds.
     */
    override var adCallTimeout: Long = SASConstants.AdCall.GLOBAL_TIMEOUT

    /**
     * Stays null until a caller assigns it; nothing in this object sets it.
     */
    override var secondaryImplementationInfo: SASSecondaryImplementationInfo? = null

    /**
     * Boolean flag to allow / disallow SDK automatic location detection.
     */
    var automaticLocationDetectionAllowed: Boolean = false

    init {
        // Runs once, on first access of the object. It writes the library name, version and
        // revision to logcat whether or not logging is enabled.
        Log.d(TAG, "[Adverra] ${SASLibraryInfo.marketingName} ${SASLibraryInfo.version} (${SASLibraryInfo.revision})")
    }

    /**
     * ERROR messages always pass. Any other level passes only while isLoggingEnabled is true, and
     * the flag is read at every log call.
     */
    internal val logDataSource = SCSLogDataSource { level ->
        /*
         * Treat the log from the SDK based on the desired level and on the fact that logging is enabled / disabled.
         */
        isLoggingEnabled || level == SCSLog.Level.ERROR
    }

    /**
     * The [SCSLocationManagerDataSource] which will be used by the SDK to achieve location detection.
     */
    override var locationManagerDataSource: SCSLocationManagerDataSource = object : SCSLocationManagerDataSource {
        // Returns null while automatic detection is off, so no device location is read in that
        // case.
        override fun getAutomaticLocation() = if (automaticLocationDetectionAllowed) {
            SCSUtil.getAutomaticLocation()
        } else {
            null
        }

        // This default source never supplies a forced location.
        override fun getForcedLocation(): Location? = null
    }

    override fun configure(context: Context) {
        if (isConfigured) {
            return
        }

        // The flag is set before initialization. If initSDK or the Open Measurement setup throws,
        // later calls still return early and do not retry.
        isConfigured = true
        SCSUtil.initSDK(context)
        SCSOpenMeasurementManager.getInstance()
            .initialize(
                context,
                SASLibraryInfo.version,
                "Adverra"
            )
    }

    private const val TAG = "DisplaySDK"
}
