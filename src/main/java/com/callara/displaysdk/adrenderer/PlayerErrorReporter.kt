/*
 * Hands a player failure to the renderer's waiting render step, and falls back to a VAST error
 * pixel when that hand-off throws.
 */
package com.callara.displaysdk.adrenderer

import androidx.media3.common.PlaybackException
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants

/**
 * Reports an ExoPlayer [error] on behalf of [renderer] by sending it through
 * the renderer's render rendezvous channel. If sending fails, a
 * `VAST_LINEAR_ERROR_GENERAL` error is fired against the ad's VAST error
 * pixel URLs, provided the ad has VAST markup.
 */
@Suppress("TooGenericExceptionCaught")
internal class PlayerErrorReporter(
    private val renderer: SASNativeVideoAdRenderer,
    private val error: PlaybackException
) {

    suspend fun report() {
        try {
            // send suspends, so report must be called from a coroutine; on a rendezvous channel it
            // waits until a receiver takes the error.
            renderer.renderAdRendezVous.send(error)
        } catch (e: Exception) {
            // Any exception from send ends here; with no VAST markup, nothing is reported.
            renderer.nativeVideoAd.vastMarkup?.let { vastMarkup ->
                renderer.vastErrorHandler.fireError(
                    SCSVastConstants.VastError.VAST_LINEAR_ERROR_GENERAL,
                    renderer.nativeVideoAd.vastErrorPixelUrls,
                    vastMarkup
                )
            }
        }
    }
}
