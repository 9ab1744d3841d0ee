package com.callara.displaysdk.adadapter

import com.callara.displaysdk.adlifecycle.SASAdViewController
import com.callara.displaysdk.model.SASAdStatus

/**
 * SASInterstitialAdapter is an interface which represents an adapter for an interstitial ad.
 */
interface SASInterstitialAdapter : SASAdAdapter, SASAdViewController {
    /**
     * Get or set the [InterstitialAdapterListener] for this adapter.
     * @return The [InterstitialAdapterListener] for this adapter.
     */
    var interstitialAdapterListener: InterstitialAdapterListener?

    /**
     * Shows this interstitial.
     */
    fun show()

    /**
     * Get the current [SASAdStatus] of this interstitial adapter.
     */
    val adStatus: SASAdStatus

    /**
     * InterstitialAdapterListener is a listener dedicated to interstitial ad transitional events.
     */
    interface InterstitialAdapterListener {
        /**
         * Called by the interstitial adapter when this interstitial is shown.
         */
        fun onInterstitialAdShown()

        /**
         * Called by the interstitial adapter when it has failed to show its interstitial on screen.
         *
         * @param e The [Exception] corresponding to the problem.
         */
        fun onInterstitialAdFailedToShow(e: Exception)

        /**
         * Called by the interstitial adapter when this interstitial is closed.
         */
        fun onInterstitialAdClosed()

        /**
         * Called by the interstitial adapter when this interstitial is clicked.
         */
        fun onInterstitialAdClicked()
    }
}
