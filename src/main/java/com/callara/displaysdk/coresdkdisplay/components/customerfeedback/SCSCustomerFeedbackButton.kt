/*
 * Declares the button that opens the customer feedback flow: it exposes its view and takes the
 * click listener the controller installs.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.view.View

interface SCSCustomerFeedbackButton {
    val view: View

    fun setClickListener(clickListener: View.OnClickListener?)
}
