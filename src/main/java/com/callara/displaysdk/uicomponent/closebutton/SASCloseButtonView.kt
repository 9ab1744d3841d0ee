/*
 * Square close button view inflated from a layout that switches between a countdown text and a
 * close image; label and visibility changes are posted to the main thread, so callers on any
 * thread can drive it and the effect appears later.
 */
package com.callara.displaysdk.uicomponent.closebutton

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize
import com.callara.displaysdk.databinding.CloseButtonLayoutBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SASCloseButtonView(context: Context) : RelativeLayout(context), SASCloseButton {

    // Declared first so that it is ready when init calls displayCloseImage
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Inflated with attachToParent true, so the layout's children become children of this view.
     */
    private val binding: CloseButtonLayoutBinding = CloseButtonLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    override val view: View
        get() = this

    init {
        val displayMetrics = context.resources.displayMetrics
        // Converts the regular button size from dp to pixels with the screen density, e.g. 40 dp
        // at density 2.0 gives 80 px.
        val pixelDimension = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            SCSButtonSize.REGULAR.dp,
            displayMetrics
        ).toInt()

        layoutParams = LayoutParams(pixelDimension, pixelDimension)

        displayCloseImage(false)
    }

    override fun setClickListener(clickListener: OnClickListener?) {
        // Clicks are taken by the clickableArea child; passing null removes the listener.
        binding.clickableArea.setOnClickListener(clickListener)
    }

    override fun updateCountDownLabel(text: String) {
        uiScope.launch {
            binding.countdownTextview.text = text
        }
    }

    override fun displayCloseImage(shouldDisplayClose: Boolean) {
        uiScope.launch {
            // Countdown text and close image are always set to opposite visibilities.
            binding.countdownTextview.visibility = if (shouldDisplayClose) View.GONE else View.VISIBLE
            binding.closeImageView.visibility = if (shouldDisplayClose) View.VISIBLE else View.GONE
        }
    }
}
