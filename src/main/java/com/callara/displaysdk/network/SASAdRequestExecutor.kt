package com.callara.displaysdk.network

/**
 * Sends an ad request to the ad server.
 */
internal interface SASAdRequestExecutor {

    /**
     * Posts [postParameters] to [url] and returns the response body.
     */
    suspend fun executeAdCall(url: String, postParameters: Map<String, Any>): String
}
