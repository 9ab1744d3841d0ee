/*
 * Constants of the VAST parsing: the wrapper limit and the VAST errors the SDK reports, each with
 * the error code of the IAB VAST specification and a technical code of the SDK telling apart
 * failures that share a VAST code.
 */
package com.callara.displaysdk.coresdkdisplay.vast

object SCSVastConstants {

    /**
     * Number of wrappers followed before an inline ad; one more is VAST error 302.
     */
    const val MAX_WRAPPER_DEPTH = 5

    enum class VastError(val description: String, val vastErrorCode: Int, val technicalErrorCode: Int) {
        VAST_XML_PARSING_ERROR("VAST XML parsing error", 100, 1000),
        VAST_WRAPPER_ERROR_TIMEOUT("Timeout while fetching the VAST URI of a wrapper", 301, 3010),
        VAST_WRAPPER_ERROR_URI_UNAVAILABLE("The VAST URI of a wrapper could not be fetched", 301, 3011),
        VAST_WRAPPER_ERROR_LIMIT_REACHED("Wrapper limit reached", 302, 3020),
        VAST_WRAPPER_ERROR_NO_AD("No VAST response after one or more wrappers", 303, 3030),
        VAST_LINEAR_ERROR_GENERAL("General linear error", 400, 4000),
        VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT("Timeout while loading the media file", 402, 4020),
        VAST_LINEAR_ERROR_NO_SUPPORTED_MEDIA("No supported media file found in the linear creative", 403, 4030)
    }
}
