package com.callara.displaysdk.coresdkdisplay.vast

/**
 * Gives the inline ads of a VAST document one at a time.
 */
interface SCSVastManagerInterface {

    /**
     * Returns the next inline ad of the document, wrappers resolved within [timeout] milliseconds,
     * or null when no ad is left.
     *
     * @throws Exception when the document is not a valid VAST.
     */
    suspend fun getNextAdInAdPod(timeout: Long): SCSVastAdInline?
}
