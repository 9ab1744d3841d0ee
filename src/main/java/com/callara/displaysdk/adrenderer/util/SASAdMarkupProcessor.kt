package com.callara.displaysdk.adrenderer.util

/**
 * Interface that defines the contract for ad markup processors.
 */
internal interface SASAdMarkupProcessor {

    /**
     * The ad markup ready to be loaded in a web view.
     */
    val processedAdMarkup: String
}
