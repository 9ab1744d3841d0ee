package com.callara.displaysdk.adrenderer.util

import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebViewClient

/**
 * An interface that provides methods for interacting with a WebView.
 * This interface allows for loading data with base URL, loading URLs, evaluating JavaScript,
 * setting a WebViewClient, and handling the destruction of the WebView.
 * It also provides access to the internal WebView instance.
 */
internal interface SASWebViewWrapper {
    /**
     * Loads data with a base URL.
     *
     * @param baseUrl The base URL for the data.
     * @param htmlMarkup The HTML content.
     * @param mimeType The MIME type of the data.
     * @param encoding The encoding of the data.
     * @param historyUrl The URL to be used as the history entry.
     */
    fun loadDataWithBaseURL(baseUrl: String?, htmlMarkup: String, mimeType: String?, encoding: String?, historyUrl: String?)

    /**
     * Loads a URL.
     *
     * @param url The URL to be loaded.
     */
    fun loadUrl(url: String)

    /**
     * Evaluates JavaScript code in the context of the WebView.
     */
    fun evaluateJavascript(script: String, callback: ValueCallback<String>)

    /**
     * Sets the WebViewClient.
     *
     * @param webViewClient The WebViewClient to be set.
     */
    fun setWebViewClient(webViewClient: WebViewClient)

    /**
     * Called when the WebView is to be destroyed.
     * This is useful for cleanup operations.
     */
    fun onDestroy()

    /**
     * The internal WebView instance.
     */
    val webView: View
}
