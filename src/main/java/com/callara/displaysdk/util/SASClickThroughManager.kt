package com.callara.displaysdk.util

/**
 * Opens the click-through URL of an ad.
 */
internal interface SASClickThroughManager {
    /**
     * Opens [url], in the default browser when [forceDefaultBrowserRedirection] is true.
     */
    fun open(url: String, forceDefaultBrowserRedirection: Boolean = false)
}
