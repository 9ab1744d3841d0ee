/*
 * Contract for a video ad's sized video frame, background view and progress ticks.
 */
package com.callara.displaysdk.uicomponent.videolayer

import android.view.View
import android.widget.FrameLayout

internal interface SASVideoLayersController {
    fun onProgressMonitorTick(progressPeriod: Long)
    fun getVideoFrameLayout(): FrameLayout
    fun getBackgroundView(): View
}
