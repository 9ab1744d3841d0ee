/*
 * Declares the configuration contract that SASConfiguration implements. It covers settings for
 * logging, the feedback button, the Digital Services Act, a user identifier, click redirection,
 * the ad call timeout and secondary implementation info, plus a configure entry point taking a
 * Context.
 */
package com.callara.displaysdk.util

import android.content.Context

import com.callara.displaysdk.coresdkdisplay.util.location.SCSLocationManagerDataSource
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfig

abstract class SASConfigurationInterface {
    /**
     * Internal, so only code in this module can read or replace the location source through this
     * type.
     */
    internal abstract var locationManagerDataSource: SCSLocationManagerDataSource
    /**
     * Members declared val here may be overridden as var, as SASConfiguration does, but a holder
     * of this abstract type can only read them.
     */
    abstract val isConfigured: Boolean

    abstract var isLoggingEnabled: Boolean

    abstract var isCreativeFeedbackButtonDisplayed: Boolean

    /**
     * The Digital Services Act configuration.
     */
    abstract val digitalServiceActConfig: SASDigitalServiceActConfig?

    /**
     * A user-specific value that can be used across ad requests.
     */
    abstract val publisherUserIdentifier: String?

    /**
     * Boolean which indicates if the SDK needs to open click-through URLs in the default browser of the system, or not (default false).
     */
    abstract val isClickRedirectionToDefaultBrowserEnabled: Boolean

    /**
     * Global ad call timeout in milliseconds.
     *
     * Default value is 10 seconds.
     */
    abstract var adCallTimeout: Long

    /**
     * Secondary implementation info.
     */
    abstract val secondaryImplementationInfo: SASSecondaryImplementationInfo?

    abstract fun configure(context: Context)
}
