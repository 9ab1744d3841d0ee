/*
 * Shows playback progress as a read-only bar with elapsed and remaining time labels.
 * initializeForDuration should run first, since progressToTime subtracts from the maximum it sets.
 * Every update is posted to the main thread.
 */
package com.callara.displaysdk.uicomponent.progressbar

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.callara.displaysdk.databinding.NativeVideoPlayerProgressBarLayoutBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SASProgressBarView(context: Context) : LinearLayout(context), SASProgressBar {

    private val uiScope = CoroutineScope(Dispatchers.Main)

    private val binding = NativeVideoPlayerProgressBarLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    override val view: View = this

    init {
        // Pins the bar across the bottom of a RelativeLayout parent.
        RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams = this
        }
        binding.seekBar.apply {
            // Removing the thumb and disabling the bar stop the user from seeking, so the bar only
            // displays progress.
            thumb = null
            isEnabled = false
        }
    }

    override fun initializeForDuration(duration: Long) {
        uiScope.launch {
            binding.seekBar.apply {
                // Bar units are milliseconds, so max equals the duration.
                max = duration.toInt()
            }
            binding.elapsedTimeTextView.text = DateUtils.formatElapsedTime(0)
            // Times are shown in whole seconds, truncated: 90500 ms gives 90 s, shown as 01:30.
            binding.remainingTimeTextView.text = DateUtils.formatElapsedTime(duration / 1000)
        }
    }

    override fun progressToTime(time: Long) {
        uiScope.launch {
            binding.seekBar.apply {
                progress = time.toInt()
            }
            binding.elapsedTimeTextView.text = DateUtils.formatElapsedTime(time / 1000)
            // Remaining time comes from the stored max: with max 90500 and time 30000, (90500 -
            // 30000) / 1000 = 60, shown as 01:00.
            binding.remainingTimeTextView.text = DateUtils.formatElapsedTime(((binding.seekBar.max - time) / 1000).coerceAtLeast(0))
        }
    }

    override fun hideProgressBar() {
        uiScope.launch {
            visibility = GONE
        }
    }

    override fun showProgressBar() {
        uiScope.launch {
            visibility = VISIBLE
        }
    }
}
