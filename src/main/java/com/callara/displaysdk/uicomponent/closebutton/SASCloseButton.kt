/*
 * Contract for a close button: its view, click listener, countdown text and close-image toggle.
 */
package com.callara.displaysdk.uicomponent.closebutton

import android.view.View

interface SASCloseButton {
    val view: View

    fun setClickListener(clickListener: View.OnClickListener?)

    fun updateCountDownLabel(text: String)

    fun displayCloseImage(shouldDisplayClose: Boolean)
}
