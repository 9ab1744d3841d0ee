/*
 * Defines the contract the SDK uses to run an interstitial from another ad SDK. Unlike the banner
 * adapter, loading and displaying are separate steps. The SDK first sets a
 * MediationInterstitialAdapterListener, then calls loadAd with a context, a server-side parameter
 * string and an optional client-side map. It calls show only once onMediationAdLoaded has reported
 * a loaded ad. All outcomes flow back through the nullable listener, and onDestroy ends the
 * adapter's use.
 */
package com.callara.displaysdk.mediation

import android.content.Context

/**
 * Interface to implement in order to create a mediation adapter for an Interstitial ad.
 */
interface SASMediationInterstitialAdapter {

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
     * Loads an interstitial ad.
     * @param context - the context from which the ad was loaded.
     * @param serverSideParametersString - String containing the third party SSP id information as well as other parameters provided by the SDK.
     * @param clientSideParameters - Map containing the parameters provided by the SDK to pass to the third party mediation SDK.
     */
    fun loadAd(context: Context, serverSideParametersString: String, clientSideParameters: Map<String, Any>?)

    /**
     * Shows loaded interstitial ad.
     */
    fun show()

    /**
     * Calls when an ad is about to be destroyed.
     */
    fun onDestroy()

    /**
     * Returns adapter listener.
     */
    fun getAdapterListener(): MediationInterstitialAdapterListener?

    /**
     * Sets adapter listener.
     */
    fun setAdapterListener(mediationInterstitialAdapterListener: MediationInterstitialAdapterListener?)

    /**
     * The callbacks split into load-phase and show-phase events. Loaded and failed-to-load belong
     * to the load phase, where isNoFill marks a no-fill as distinct from other errors.
     * Failed-to-show, shown, clicked and dismissed follow a show call. No View is passed here,
     * since the adapter presents the interstitial itself.
     */
    interface MediationInterstitialAdapterListener {

        /**
         * This must be called when the third party mediation SDK successfully loaded ad.
         */
        fun onMediationAdLoaded()

        /**
         * This must be called when the third party mediation SDK fails to load the ad.
         */
        fun onMediationAdFailedToLoad(errorMessage: String?, isNoFill: Boolean)

        /**
         * This must be called when the third party mediation SDK fails to show the ad.
         */
        fun onMediationAdFailedToShow(errorMessage: String?)

        /**
         * This must be called when the third party mediation SDK registers an ad click.
         */
        fun onMediationAdClicked()

        /**
         * This must be called when the third party mediation SDK show an ad.
         */
        fun onMediationAdShown()

        /**
         * This must be called when the third party mediation SDK dismiss an ad.
         */
        fun onMediationAdDismissed()
    }
}
