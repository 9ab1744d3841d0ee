/*
 * Default feedback dialog, built in code: a title and header, the reasons as single-choice items,
 * the SDK version as footer, a report button enabled once a reason is picked and a cancel button.
 * The listener hears the reported reason when the dialog goes away, or null if none was reported.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants

class SCSCustomerFeedbackDialogImpl(
    private val context: Context,
    private val reasons: List<SCSCustomerFeedbackReason>,
    private val frameworkVersion: String,
) : SCSCustomerFeedbackDialog {

    private var listener: SCSCustomerFeedbackDialog.CustomerFeedbackDialogListener? = null

    override fun setCustomerFeedbackDialogListener(listener: SCSCustomerFeedbackDialog.CustomerFeedbackDialogListener?) {
        this.listener = listener
    }

    override fun show() {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val titleView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
            addView(TextView(context).apply {
                text = SCSConstants.CustomerFeedback.FEEDBACK_DIALOG_TITLE
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                setTypeface(typeface, Typeface.BOLD)
            })
            addView(TextView(context).apply { text = SCSConstants.CustomerFeedback.FEEDBACK_DIALOG_HEADER })
        }
        val footerView = TextView(context).apply {
            text = String.format(SCSConstants.CustomerFeedback.DIALOG_FOOTER, frameworkVersion)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            gravity = Gravity.CENTER
        }

        var checkedReason: SCSCustomerFeedbackReason? = null
        var reportedReason: SCSCustomerFeedbackReason? = null
        val dialog = AlertDialog.Builder(context)
            .setCustomTitle(titleView)
            .setSingleChoiceItems(reasons.map { it.message }.toTypedArray(), -1) { dialogInterface, which ->
                checkedReason = reasons[which]
                (dialogInterface as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
            }
            .setView(footerView)
            .setPositiveButton(SCSConstants.CustomerFeedback.FEEDBACK_DIALOG_REPORT_AD_LABEL) { _, _ ->
                reportedReason = checkedReason
            }
            .setNegativeButton(SCSConstants.CustomerFeedback.DIALOG_CANCEL_FEEDBACK, null)
            // Every way out (report, cancel, back, outside touch) ends here, so the listener is
            // called exactly once.
            .setOnDismissListener { listener?.onCustomerFeedbackDialogClosed(reportedReason) }
            .create()

        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
    }
}
