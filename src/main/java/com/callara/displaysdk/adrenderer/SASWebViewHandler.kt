/*
 * Gives the renderer a web view with suspending load and script calls, plus the view itself, a
 * default base URL and an optional interceptor that decides URL loading.
 */
package com.callara.displaysdk.adrenderer

import android.view.View

internal interface SASWebViewHandler {
    suspend fun loadDataWithBaseUrl(baseUrl: String, htmlMarkup: String)

    suspend fun loadUrl(url: String)

    fun getUrlLoadingInterceptor(): ((String) -> Boolean)?

    fun getDefaultWebViewBaseUrl(): String

    fun getWebView(): View

    suspend fun evaluateJavascript(script: String) : String?

    fun onDestroy()
}
