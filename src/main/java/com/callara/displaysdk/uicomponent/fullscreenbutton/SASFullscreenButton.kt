/*
 * Shows an enter or exit fullscreen icon that grows in fullscreen and shrinks inline. A click only
 * reports the opposite of isFullscreen to fullscreenControllerListener. The owner must then call
 * setFullscreen, which resizes the icon container, swaps the two icons on the main thread and
 * records the new state.
 */
package com.callara.displaysdk.uicomponent.fullscreenbutton

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize
import com.callara.displaysdk.databinding.FullscreenButtonLayoutBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fullscreen button that will resize according to the fullscreen state of the mobile phone.
 *
 * @param context the context of the application
 */
internal class SASFullscreenButton(
    context: Context,
) : RelativeLayout(context), SASFullscreenController {

    /*
     * Variables
     */
    private val binding: FullscreenButtonLayoutBinding =
        FullscreenButtonLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Main.immediate runs a launched block inline when the caller is already on the main thread.
     * Otherwise the block is posted to the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main.immediate)

    /*
     * SASFullscreenController Interface
     */
    override var fullscreenControllerListener: ((Boolean) -> Unit)? = null

    override fun setFullscreen(value: Boolean) {
        uiScope.launch {
            val displayMetrics = context.resources.displayMetrics
            // Converts the dp size to pixels for the screen density. For example, 40 dp at density
            // 2.0 gives 80 px, and toInt drops any fraction.
            val pixelDimension = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                if (value) SCSButtonSize.REGULAR.dp else SCSButtonSize.SMALL.dp,
                displayMetrics
            ).toInt()

            binding.imageContainer.layoutParams.also {
                it.width = pixelDimension
                it.height = pixelDimension
                // Reassigning layoutParams requests a new layout. Changing the fields alone would
                // not resize the container.
                binding.imageContainer.layoutParams = it
            }

            binding.fullscreenImageView.isVisible = !value;
            binding.fullscreenExitImageView.isVisible = value;
        }

        // This runs outside the launched block. When called off the main thread, isFullscreen can
        // change before the icons do.
        isFullscreen = value
    }

    override val fullscreenButtonView: View = this

    /*
     * Public Variables
     */
    override var isFullscreen: Boolean = false
        private set

    /*
     * Init
     */
    init {
        // RelativeLayout rules pin the button to the parent's bottom-right corner.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
            it.addRule(ALIGN_PARENT_RIGHT)
            it.addRule(ALIGN_PARENT_BOTTOM)
        }

        binding.clickableArea.setOnClickListener {
            // Requests the opposite state without changing it. isFullscreen stays the same until
            // setFullscreen is called.
            fullscreenControllerListener?.invoke(!isFullscreen)
        }
    }
}
