/*
 * Defines the contract the SDK uses to load a banner through another ad SDK and receive its
 * result. The SDK sets a MediationBannerAdapterListener, then calls loadAd with a context, a
 * server-side parameter string and an optional client-side map. The adapter reports the outcome
 * through that listener. Because the listener is nullable, callbacks can reach the SDK only if one
 * was set before the adapter reports. onDestroy ends the adapter's use.
 */
package com.callara.displaysdk.mediation

import android.content.Context
import android.view.View

/**
 * Interface to implement in order to create a mediation adapter for a banner ad.
 */
interface SASMediationBannerAdapter {

    /**
     * Returns the adapter SDK name.
     */
    fun getSdkName(): String

    /**
     * Returns the adapter SDK version.
     */
    fun getSdkVersion(): String

    /**
     * Returns the mediation adapter version.
     */
    fun getAdapterVersion(): String

    /**
     * Loads a banner ad.
     * @param context - the context from which the ad was loaded.
     * @param serverSideParametersString - String containing the third party SSP id information as well as other parameters provided by the SDK.
     * @param clientSideParameters - Map containing the parameters provided by the SDK to pass to the third party mediation SDK.
     */
    fun loadAd(context: Context, serverSideParametersString: String, clientSideParameters: Map<String, Any>?)

    /**
     * Calls when an ad is about to be destroyed.
     */
    fun onDestroy()

    /**
     * Returns adapter listener.
     */
    fun getAdapterListener(): MediationBannerAdapterListener?

    /**
     * Sets adapter listener.
     */
    fun setAdapterListener(mediationBannerAdapterListener: MediationBannerAdapterListener?)

    /**
     * A successful load hands over the mediated View itself, and width and height may be null when
     * the other SDK gives no size. A failed load carries a nullable message plus isNoFill, so a
     * no-fill can be told apart from other errors. Click, expand and collapse report later
     * interaction with the shown view.
     */
    interface MediationBannerAdapterListener {

        /**
         * This must be called when the third party mediation SDK successfully loads ad.
         */
        fun onMediationAdLoaded(mediatedView: View, width: Int?, height: Int?)

        /**
         * This must be called when the third party mediation SDK fails to load the ad.
         */
        fun onMediationAdFailedToLoad(errorMessage: String?, isNoFill: Boolean)

        /**
         * This must be called when the third party mediation SDK registers an ad click.
         */
        fun onMediationAdClicked()

        /**
         * This must be called when the third party mediation SDK expands an ad.
         */
        fun onMediationAdExpanded()

        /**
         * This must be called when the third party mediation SDK collapses an ad.
         */
        fun onMediationAdCollapsed()
    }
}
