/*
 * Shows an overlay with a replay button and an optional call-to-action button, and forwards taps
 * to the listener. It starts hidden. The show and hide methods post their visibility changes to
 * the main thread.
 */
package com.callara.displaysdk.uicomponent.postvideolayout

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.callara.displaysdk.databinding.PostVideoLayoutBinding
import com.callara.displaysdk.uicomponent.postvideolayout.SASPostVideoLayoutController.SASPostVideoLayoutControllerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
internal class SASPostVideoLayout(context: Context,
                                  isCallToActionEnabled: Boolean) : RelativeLayout(context), SASPostVideoLayoutController {

    /**
     * The layout itself is what callers add to their view hierarchy.
     */
    override val postVideoLayout: ViewGroup = this

    override var postVideoLayoutControllerListener: SASPostVideoLayoutControllerListener? = null

    /**
     * Show and hide post to this main-thread scope, so callers may run on any thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    private val binding = PostVideoLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // While no listener is set, taps are ignored.
        binding.replayButtonLayout.setOnClickListener {
            postVideoLayoutControllerListener?.onButtonClicked(SASPostVideoLayoutControllerListener.ButtonType.REPLAY)
        }
        binding.callToActionLayout.setOnClickListener {
            postVideoLayoutControllerListener?.onButtonClicked(SASPostVideoLayoutControllerListener.ButtonType.CALL_TO_ACTION)
        }
        // Fixed at construction; GONE also frees the button's space.
        binding.callToActionLayout.visibility = if (isCallToActionEnabled) VISIBLE else GONE
        visibility = GONE
    }

    override fun showPostVideoLayout() {
        uiScope.launch {
            visibility = VISIBLE
        }
    }

    override fun hidePostVideoLayout() {
        uiScope.launch {
            visibility = GONE
        }
    }
}
