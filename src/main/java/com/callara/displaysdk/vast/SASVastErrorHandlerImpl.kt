/*
 * Reports a VAST error in two ways. It fires the ad's error pixels, tagged with the error's VAST
 * code, through a pixel manager, which is the shared instance by default. It then always sends a
 * remote log carrying the error and the raw VAST XML.
 */
package com.callara.displaysdk.vast

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLogUtils
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSVastErrorRemoteLogger
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManagerInterface
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants

internal class SASVastErrorHandlerImpl(private val vastErrorRemoteLogger: SCSVastErrorRemoteLogger,
                              private val pixelManager: SCSPixelManagerInterface = SCSPixelManager.getSharedInstance(null)): SASVastErrorHandler {

    override fun fireError(
        vastError: SCSVastConstants.VastError,
        errorPixels: List<String>?,
        vastXml: String
    ) {
        // Pixels fire only for a non-null, non-empty list. The remote log below is sent either
        // way.
        errorPixels?.let {
            if (it.isNotEmpty()) {
                SCSUtil.callErrorPixels(errorPixels, vastError.vastErrorCode, pixelManager)
            }
        }
        SCSRemoteLogUtils.logVastError(vastErrorRemoteLogger, vastError, null, vastXml)
    }
}
