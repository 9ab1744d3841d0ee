package com.callara.displaysdk.vast

import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants

/**
 * Reports VAST errors through error pixels and the remote logger.
 */
interface SASVastErrorHandler {

    /**
     * Fires [errorPixels] with the code of [vastError] and logs the error with [vastXml].
     */
    fun fireError(vastError: SCSVastConstants.VastError, errorPixels: List<String>?, vastXml: String)
}
