/*
 * Builds one Android WebView when constructed, owns it, and passes each wrapper call straight to
 * it. Because the view is created in the constructor, each wrapper instance holds exactly one
 * view, and onDestroy ends it.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

internal class SASWebViewWrapperImpl(context: Context) : SASWebViewWrapper {

    /**
     * JavaScript must be enabled for the mraidbridge scripts to run. DOM storage is on for page
     * scripts. Media may start without a user tap.
     */
    private val internalWebView: WebView = WebView(context).apply {
        settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
        }
    }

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

    override fun getWebView(): View = internalWebView

    override fun evaluateJavascript(script: String, callback: ValueCallback<String>) {
        internalWebView.evaluateJavascript(script, callback)
    }

    /**
     * After destroy the view must not be loaded or evaluated again.
     */
    override fun onDestroy() {
        internalWebView.destroy()
    }
}
