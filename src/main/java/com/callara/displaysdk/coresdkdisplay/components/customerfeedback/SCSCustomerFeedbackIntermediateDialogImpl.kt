/*
 * Default intermediate dialog, built in code: the "send feedback" and "why this ad" items, the
 * SDK version as footer and a cancel button. Picking an item calls the listener and leaves the
 * dismissal to it; a cancel, or dismiss(true), reports the dialog as closed.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.app.AlertDialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

class SCSCustomerFeedbackIntermediateDialogImpl(
    private val context: Context,
    private val frameworkVersion: String,
) : SCSCustomerFeedbackIntermediateDialog {

    private var listener: SCSCustomerFeedbackIntermediateDialog.CustomerFeedbackIntermediateDialogListener? = null
    private var dialog: AlertDialog? = null
    // Cleared by dismiss(false), so a dismissal the owner asked for silently is not reported.
    private var notifyOnDismiss = true

    override fun setCustomerFeedbackIntermediateDialogListener(listener: SCSCustomerFeedbackIntermediateDialog.CustomerFeedbackIntermediateDialogListener?) {
        this.listener = listener
    }

    override fun show() {
        val footerView = TextView(context).apply {
            text = String.format(SCSConstants.CustomerFeedback.DIALOG_FOOTER, frameworkVersion)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            gravity = Gravity.CENTER
        }
        val items = arrayOf(
            SCSConstants.CustomerFeedback.INTERMEDIATE_DIALOG_SEND_FEEDBACK_BUTTON_TEXT,
            SCSConstants.CustomerFeedback.INTERMEDIATE_DIALOG_WHY_THIS_AD_BUTTON_TEXT,
        )

        dialog = AlertDialog.Builder(context)
            .setTitle(SCSConstants.CustomerFeedback.INTERMEDIATE_DIALOG_TITLE)
            .setItems(items) { _, which ->
                if (which == 0) {
                    listener?.onCustomerFeedbackIntermediateDialogSendFeedbackButtonClicked()
                } else {
                    listener?.onCustomerFeedbackIntermediateDialogWhyThisAdButtonClicked()
                }
            }
            .setView(footerView)
            .setNegativeButton(SCSConstants.CustomerFeedback.DIALOG_CANCEL_FEEDBACK, null)
            .setOnDismissListener {
                if (notifyOnDismiss) {
                    listener?.onCustomerFeedbackIntermediateDialogClosed()
                }
            }
            .show()
    }

    override fun dismiss(notifyListener: Boolean) {
        notifyOnDismiss = notifyListener
        dialog?.dismiss()
    }
}
