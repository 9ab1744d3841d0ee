/*
 * Creates and configures one Android WebView for ad display and forwards every wrapper call
 * straight to it. All settings are applied in init, before any content can be loaded. onDestroy
 * destroys the WebView, so the instance must not be used after it.
 */
package com.callara.displaysdk.adrenderer.util

import android.content.Context
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Class that handles the WebView operations.
 *
 * This class is responsible for:
 *  - URL loading (with or without base URL)
 *  - Loading ad markup
 *  - JavaScript evaluation
 *
 * @param context The context used to create the WebView.
 *
 */
internal class SASWebViewWrapperImpl(context: Context) : SASWebViewWrapper {

    // WebView management
    private val internalWebView: WebView = WebView(context)
    /**
     * The same object as internalWebView, exposed as a plain View so callers can add it to
     * layouts.
     */
    override val webView: View = internalWebView

    init {
            // JavaScript must be on for the ad scripts and for the bridge calls made through
            // evaluateJavascript; DOM storage lets page scripts use localStorage.
            internalWebView.settings.javaScriptEnabled = true
            internalWebView.settings.loadWithOverviewMode = true
            internalWebView.settings.domStorageEnabled = true
            // Lets ad audio and video start without a user tap, and scroll bars are hidden so they
            // never overlay the ad.
            internalWebView.settings.mediaPlaybackRequiresUserGesture = false
            internalWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            internalWebView.isVerticalScrollBarEnabled = false
            internalWebView.isHorizontalScrollBarEnabled = false
    }

    /**
     * Setting the property replaces any earlier client, so only the last one passed here receives
     * page events.
     */
    override fun setWebViewClient(webViewClient: WebViewClient) {
        internalWebView.webViewClient = webViewClient
    }

    override fun loadDataWithBaseURL(
            baseUrl: String?,
            htmlMarkup: String,
            mimeType: String?,
            encoding: String?,
            historyUrl: String?
    ) {
        internalWebView.loadDataWithBaseURL(baseUrl, htmlMarkup, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        internalWebView.loadUrl(url)
    }

    /**
     * Evaluates JavaScript code in the context of the WebView.
     *
     * @param script The JavaScript code to evaluate.
     * @param callback A callback receiving the result of the JavaScript evaluation.
     */
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>) {
        internalWebView.evaluateJavascript(script, callback)
    }

    /**
     * WebView.destroy releases the view's resources; no other method of this wrapper may be called
     * afterwards.
     */
    override fun onDestroy() {
        internalWebView.destroy()
    }
}
