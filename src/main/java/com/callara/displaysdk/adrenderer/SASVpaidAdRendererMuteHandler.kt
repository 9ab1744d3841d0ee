/*
 * Function-type adapter that forwards each mute flag unchanged to the renderer's setMuted.
 */
package com.callara.displaysdk.adrenderer

internal class SASVpaidAdRendererMuteHandler(
    private val renderer: SASVpaidAdRenderer
) : (Boolean) -> Unit {

    override fun invoke(isMuted: Boolean) {
        renderer.setMuted(isMuted)
    }

}
