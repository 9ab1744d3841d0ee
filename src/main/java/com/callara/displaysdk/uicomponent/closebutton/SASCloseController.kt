package com.callara.displaysdk.uicomponent.closebutton

import android.view.View

/**
 * A SASCloseController represents everything needed to close an ad after a certain delay or duration.
 */
interface SASCloseController {

    /**
     * Close controller listener.
     */
    var closeControllerListener: SASCloseControllerListener?

    /**
     * A view that contains the visual representation of the close button.
     */
    val closeButtonView: View

    /**
     * Whether or not the ad can be closed.
     *
     * @return `true` if close is permitted.
     */
    fun isAdClosable(): Boolean

    /**
     * Resumes the countdown. Call this method when the ad is being displayed.
     */
    fun resumeCountDown()

    /**
     * Pauses the countdown. Call this method when the ad is obscured or hidden.
     */
    fun pauseCountDown()

    /**
     * Makes the button visible.
     */
    fun showCloseButton()

    /**
     * Hides the button.
     */
    fun hideCloseButton()

    /**
     * Interface definition for callbacks to be invoked by the close controller.
     */
    interface SASCloseControllerListener {

        /**
         * Called when the user has requested to close the ad.
         */
        fun onCloseRequested()
    }
}
