/*
 * Wraps an inflated layout as a customer feedback button and exposes itself as the button's view.
 * Clicks are caught only by the child view with id clickable_area, not by this whole layout.
 */
package com.callara.displaysdk.uicomponent.customerfeedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.callara.displaysdk.R
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackButton

/**
 * Customer feedback icon view
 */
internal class SASCustomerFeedbackButtonView(context: Context) : RelativeLayout(context),
    SCSCustomerFeedbackButton {

    override val view: View = this

    init {
        // Attaching to this is true, so the inflated children become children of this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.sas_customer_feedback_button_layout, this)
        layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun setClickListener(clickListener: OnClickListener?) {
        // If the layout has no view with this id, the safe call makes this a no-op. Passing null
        // removes any listener set earlier.
        findViewById<View?>(R.id.clickable_area)?.setOnClickListener(clickListener)
    }


}
