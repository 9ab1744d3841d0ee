/*
 * Defines the contract between the interstitial activity and whatever supplies the ad view. The
 * activity reads interstitialView, shouldCloseOnClick and adWasClicked. It calls
 * onInterstitialViewShown after showing the view and onInterstitialViewClosed when it is
 * destroyed. The holder asks the activity to finish through InterstitialViewHolderListener.
 */
package com.callara.displaysdk.ad.interstitial

import android.view.View
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController

/**
 * This interface allows different implementations of the concrete adapted [View] for the interstitial
 * without exposing it beyond the library.
 */
interface SASInterstitialViewHolder {

    /**
     * Get the interstitial [View] to show.
     *
     * @return
     * The [View] to show as interstitial.
     */
    val interstitialView: View

    /**
     * Tell the wrapped [View] whether to auto dismiss on click.
     */
    val shouldCloseOnClick: Boolean

    /**
     * Tell the wrapped [View] whether the ad was clicked on.
     */
    var adWasClicked: Boolean

    /**
     * Set by the activity while the view is on screen and cleared in its onDestroy, so it is null
     * before showing and after closing.
     */
    var interstitialViewHolderListener: InterstitialViewHolderListener?

    /**
     * Called with the configured [SASAdLifecycleController].
     */
    fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController)

    /**
     * Notify the [View] to show an opened interstitial.
     */
    fun onInterstitialViewShown()

    /**
     * Notify the [View] that opening failed with the given [Exception].
     */
    fun onInterstitialViewFailedToShow(exception: Exception)

    /**
     * Notify the [View] to close an interstitial.
     */
    fun onInterstitialViewClosed()

    /**
     * Request the implementation to close the interstitial.
     */
    fun closeInterstitial()

    /**
     * Implemented by SASInterstitialActivity, which answers onCloseRequested by calling finish.
     */
    interface InterstitialViewHolderListener {

        /**
         * This callback is used to tell the [SASInterstitialActivity] a close
         * was requested. The activity should close.
         */
        fun onCloseRequested()

    }

}
