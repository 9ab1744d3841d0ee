package com.callara.displaysdk.network

/**
 * Builder for ad request URL and post parameters.
 */
internal interface SASAdRequestBuilder {

    /**
     * Builds the url used for the ad call, based on the current configuration.
     *
     * @return the url used for the current ad call parameters.
     */
    fun buildUrl(): String

    /**
     * Builds the post parameters needed for the ad call,
     * based on the current configuration.
     *
     * @return the post parameters needed for ad call.
     */
    fun buildPostParameters(): Map<String, Any>
}
