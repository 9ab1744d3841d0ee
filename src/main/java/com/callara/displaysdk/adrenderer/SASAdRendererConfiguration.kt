/*
 * Tells a renderer which controls to show around the creative: mute and fullscreen buttons, when
 * the close button may appear and after what countdown, whether the ad closes when its video ends,
 * and where the customer feedback button is shown. The adapter builds it from the ad.
 */
package com.callara.displaysdk.adrenderer

/**
 * @param closeButtonCountDownDuration in ms, or a negative value meaning a percentage of the video
 */
data class SASAdRendererConfiguration(
    val isMuteButtonEnabled: Boolean = true,
    val isFullscreenButtonEnabled: Boolean = false,
    val skippableMode: SkippableMode = SkippableMode.ALWAYS,
    val closeButtonCountDownDuration: Float = 0f,
    val autoCloseWhenVideoEnds: Boolean = false,
    val customerFeedbackButtonVisibility: CustomerFeedbackVisibility = CustomerFeedbackVisibility.ALWAYS
) {

    /**
     * When the close button is shown: inline and fullscreen, or never.
     */
    enum class SkippableMode {
        ALWAYS,
        NEVER
    }

    /**
     * When the customer feedback button is shown: inline and fullscreen, or never.
     */
    enum class CustomerFeedbackVisibility {
        ALWAYS,
        NEVER
    }
}
