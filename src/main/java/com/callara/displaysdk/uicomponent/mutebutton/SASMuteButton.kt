/*
 * Mute toggle whose icon shows the current state and whose size and visibility can be changed. A
 * click sends the opposite of isMuted to muteControllerListener, and the owner applies it through
 * setMuted. View changes run on the main thread. setMuted blocks its caller until the icons are
 * swapped.
 */
package com.callara.displaysdk.uicomponent.mutebutton

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize
import com.callara.displaysdk.databinding.MuteButtonLayoutBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * SASMuteButton
 * A Mute button whose size can be changed.
 *
 * @param context the context of the application
 */
internal class SASMuteButton(context: Context) : RelativeLayout(context), SASMuteController {

    override val view: View = this

    /**
     * Starts muted, so setMuted(true) right after construction is skipped. Until a real change,
     * the visible icon is whatever the layout declares.
     */
    override var isMuted = true
        private set

    /**
     * Variables
     */
    internal val binding = MuteButtonLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    private val uiScope = CoroutineScope(Dispatchers.Main.immediate)

    /**
     * SASMuteController Interface
     */
    override var muteControllerListener: ((newValue: Boolean) -> Unit)? = null

    override fun setMuted(value: Boolean) {
        if (isMuted != value) {
            // runBlocking with join keeps the caller waiting until the icon swap has run. This
            // makes isMuted change only after the icons match it.
            runBlocking {
                uiScope.launch {
                    binding.muteImageView.isVisible = value
                    binding.unmuteImageView.isVisible = !value
                }.join()
                isMuted = value
            }
        }
    }

    override fun showMuteIcon() {
        // Toggles this whole button's visibility, not just one icon.
        uiScope.launch { isVisible = true }
    }

    override fun hideMuteIcon() {
        uiScope.launch { isVisible = false }
    }

    override fun setMuteButtonSize(size: SCSButtonSize) {
        val displayMetrics = view.context.resources.displayMetrics
        // Density is read on the calling thread. Only the layout change is posted to the main
        // thread.
        val pixelDimension = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, size.dp, displayMetrics
        ).toInt()
        uiScope.launch {
            binding.imageContainer.layoutParams.also {
                it.width = pixelDimension
                it.height = pixelDimension
                binding.imageContainer.layoutParams = it
            }
        }
    }

    /**
     * Init
     */
    init {
        // Pinned to the parent's bottom-right corner with wrap-content size.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
            it.addRule(ALIGN_PARENT_RIGHT)
            it.addRule(ALIGN_PARENT_BOTTOM)
        }

        binding.clickableArea.setOnClickListener {
            // Reports the opposite of the current state. isMuted itself changes only through
            // setMuted.
            muteControllerListener?.invoke(!isMuted)
        }
    }
}
