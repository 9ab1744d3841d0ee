/*
 * Declares the dialog shown before the feedback dialog when the ad carries Digital Services Act
 * data: it offers to send feedback or to see why this ad was shown.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

interface SCSCustomerFeedbackIntermediateDialog {

    fun setCustomerFeedbackIntermediateDialogListener(listener: CustomerFeedbackIntermediateDialogListener?)

    fun show()

    /**
     * Closes the dialog; the listener hears onCustomerFeedbackIntermediateDialogClosed only when
     * notifyListener is true.
     */
    fun dismiss(notifyListener: Boolean)

    interface CustomerFeedbackIntermediateDialogListener {
        fun onCustomerFeedbackIntermediateDialogClosed()

        fun onCustomerFeedbackIntermediateDialogSendFeedbackButtonClicked()

        fun onCustomerFeedbackIntermediateDialogWhyThisAdButtonClicked()
    }
}
