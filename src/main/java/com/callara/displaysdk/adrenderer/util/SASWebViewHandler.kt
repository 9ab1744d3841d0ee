package com.callara.displaysdk.adrenderer.util

import android.view.View

/**
 * Interface that defines the contract for WebView handler implementations.
 */
internal interface SASWebViewHandler {

    /**
     * Gets the default base URL for the WebView.
     */
    val defaultWebViewBaseUrl: String

    /**
     * Gets the underlying WebView/View instance.
     */
    val webView: View

    /**
     * Configuration flag for WebView background transparency.
     */
    var isBackgroundEnabled: Boolean

    /**
     * Interceptor to customize URL loading behavior.
     */
    val urlLoadingInterceptor: ((String) -> Boolean)?

    /**
     * Loads URL in the WebView.
     *
     * @param url The URL to load.
     */
    suspend fun loadUrl(url: String)

    /**
     * Loads HTML markup in the WebView with a custom base URL.
     *
     * @param baseUrl The base URL for the HTML markup.
     * @param htmlMarkup The HTML content to load.
     */
    suspend fun loadDataWithBaseUrl(baseUrl: String, htmlMarkup: String)

    /**
     * Evaluates JavaScript in the WebView context and returns the result.
     *
     * @param script The JavaScript code to evaluate.
     * @return The result of the JavaScript evaluation, or null if evaluation failed.
     */
    suspend fun evaluateJavascript(script: String): String?

    /**
     * Called when the WebView is being destroyed.
     */
    fun onDestroy()
}
