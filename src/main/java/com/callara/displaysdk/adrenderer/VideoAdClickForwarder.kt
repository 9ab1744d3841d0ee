/*
 * Wraps the renderer's click handler as a no-argument function value for click listeners.
 */
package com.callara.displaysdk.adrenderer

/**
 * Forwards a click on the video ad to [renderer].
 */
internal class VideoAdClickForwarder(
    private val renderer: SASNativeVideoAdRenderer
) : () -> Unit {

    override fun invoke() {
        renderer.onVideoAdClicked()
    }
}
