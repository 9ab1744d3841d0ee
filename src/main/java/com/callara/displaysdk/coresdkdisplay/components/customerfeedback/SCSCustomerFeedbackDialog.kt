/*
 * Declares the dialog listing the feedback reasons; its listener hears the picked reason, or null
 * when the dialog was closed without one.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

interface SCSCustomerFeedbackDialog {

    fun setCustomerFeedbackDialogListener(listener: CustomerFeedbackDialogListener?)

    fun show()

    interface CustomerFeedbackDialogListener {
        fun onCustomerFeedbackDialogClosed(selectedReason: SCSCustomerFeedbackReason?)
    }
}
