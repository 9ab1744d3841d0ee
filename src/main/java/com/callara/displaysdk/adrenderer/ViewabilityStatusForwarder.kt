/*
 * Wraps the renderer's viewability callback as a function value, for use wherever a
 * (SCSViewabilityStatus) -> Unit listener is expected.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus

/**
 * Forwards a viewability [status] change to [renderer].
 */
internal class ViewabilityStatusForwarder(
    private val renderer: SASNativeVideoAdRenderer
) : (SCSViewabilityStatus) -> Unit {

    override fun invoke(status: SCSViewabilityStatus) {
        renderer.onViewabilityStatusChanged(status)
    }
}
