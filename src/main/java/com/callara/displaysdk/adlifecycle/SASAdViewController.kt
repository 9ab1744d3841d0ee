package com.callara.displaysdk.adlifecycle

import android.view.View

/**
 * SASAdViewController allows interacting with the ad view to manage lifecycle events such as clicks,
 * expanding and collapsing the ad view or unloading an ad.
 */
interface SASAdViewController {
    /**
     * Called when the user clicks on the ad.
     */
    fun onAdClicked()

    /**
     * Expands the ad view. If `animate` is true, the expansion will be animated. Defaults to no animation.
     */
    fun expandAdView(animate: Boolean = false)

    /**
     * Closes the ad view. If `animate` is true, the closing will be animated. Defaults to no animation.
     */
    fun closeAdView(animate: Boolean = false)

    /**
     * Unloads the ad from the view, optionally using the given placeholder view.
     */
    fun unloadAd(placeholderView: View?)
}
