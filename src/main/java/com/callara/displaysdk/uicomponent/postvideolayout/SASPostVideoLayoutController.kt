/*
 * Declares the contract between a post-video overlay and its owner. The owner places the overlay's
 * container, toggles it with show and hide, and learns which button was tapped through a
 * single-method listener. Because the listener is a fun interface, it can be given as a lambda.
 */
package com.callara.displaysdk.uicomponent.postvideolayout

import android.view.ViewGroup

/**
 * Interface that contain data source for the post video layout view.
 */
internal interface SASPostVideoLayoutController {

    /**
     * Interface to implement in order to be notify when the user taps on a button.
     */
    fun interface SASPostVideoLayoutControllerListener {

        /**
         * Enum that can be associated to the view who has fired the event.
         */
        enum class ButtonType {
            /**
             * Each value names one of the overlay's two buttons and is passed to onButtonClicked
             * on a tap.
             */
            REPLAY, CALL_TO_ACTION
        }

        /**
         * Called when the user tap on a button.
         *
         * @param type A [ButtonType] identifying the button that has been tapped by the user.
         */
        fun onButtonClicked(type: ButtonType)
    }

    /**
     * Set the receiver of the fired event. It will be call when the user tap on a view.
     */
    var postVideoLayoutControllerListener: SASPostVideoLayoutControllerListener?

    /**
     * Container which will handle view display.
     */
    val postVideoLayout: ViewGroup

    /**
     * Show the post video layout view.
     */
    fun showPostVideoLayout()

    /**
     * Hide the post video layout view.
     */
    fun hidePostVideoLayout()
}
