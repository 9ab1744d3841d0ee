/*
 * Lets a renderer be passed wherever a (SCSViewabilityStatus) -> Unit listener is expected; each
 * call forwards the status to the renderer unchanged.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus

internal class SASVpaidAdRendererViewabilityStatusHandler(
    private val renderer: SASVpaidAdRenderer
) : (SCSViewabilityStatus) -> Unit {

    override fun invoke(viewabilityStatus: SCSViewabilityStatus) {
        renderer.onViewabilityStatusChanged(viewabilityStatus)
    }

}
