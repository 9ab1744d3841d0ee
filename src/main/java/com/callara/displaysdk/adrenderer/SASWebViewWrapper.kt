/*
 * Covers the Android WebView operations the renderer uses. evaluateJavascript keeps its callback
 * form, so callers depend on this interface rather than on the concrete view.
 */
package com.callara.displaysdk.adrenderer

import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebViewClient

internal interface SASWebViewWrapper {
    fun setWebViewClient(webViewClient: WebViewClient)

    fun loadDataWithBaseURL(baseUrl: String?,
                            htmlMarkup: String,
                            mimeType: String?,
                            encoding: String?,
                            historyUrl: String?)

    fun loadUrl(url: String)

    fun getWebView(): View

    fun evaluateJavascript(script: String, callback: ValueCallback<String>)

    fun onDestroy()
}
