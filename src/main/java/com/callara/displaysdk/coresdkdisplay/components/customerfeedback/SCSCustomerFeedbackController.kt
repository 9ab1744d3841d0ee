/*
 * Defines the contract for a customer feedback component: it exposes a button view and a
 * placeholder view, takes its setup through setters (reasons, info, a URL, raw Digital Services
 * Act config, button size), shows or hides the button, and reports feedback dialog events to an
 * optional listener.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.view.View
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize

interface SCSCustomerFeedbackController {

    /**
     * The button view whose visibility showCustomerFeedbackButton and hideCustomerFeedbackButton
     * control.
     */
    val customerFeedbackButtonView: View

    val placeholderView: View

    /**
     * Nullable, so a host may leave it unset.
     */
    var customerFeedbackControllerListener: SCSCustomerFeedbackControllerListener?

    /**
     * Configure the customer feedback reasons.
     */
    fun setReasons(reasons: List<SCSCustomerFeedbackReason>)

    /**
     * Configure the customer feedback from a single [SCSCustomerFeedbackInfo].
     */
    fun setInfo(info: SCSCustomerFeedbackInfo)

    fun setWhyThisAdUrl(url: String)

    /**
     * Configure the Digital Services Act settings from their raw configuration, or `null` if none.
     */
    fun setDigitalServiceActRawConfig(dsaRawConfig: String?)

    /**
     * Size for the button exposed by customerFeedbackButtonView.
     */
    fun setCustomerFeedbackButtonSize(size: SCSButtonSize)

    /**
     * Makes the customer feedback button visible.
     */
    fun showCustomerFeedbackButton()

    /**
     * Makes the customer feedback button hidden.
     */
    fun hideCustomerFeedbackButton()

    /**
     * Host callbacks for the feedback dialog; on dismissal, the host learns whether the ad should
     * close.
     */
    interface SCSCustomerFeedbackControllerListener {
        /**
         * Called when the customer feedback dialog is shown.
         */
        fun onCustomerFeedbackDialogShow()

        /**
         * Called when the customer feedback dialog is dismissed.
         *
         * @param shouldCloseAd true if the ad should be closed.
         */
        fun onCustomerFeedbackDialogDismissed(shouldCloseAd: Boolean)
    }
}
