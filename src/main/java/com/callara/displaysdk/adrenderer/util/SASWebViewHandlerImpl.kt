/*
 * Wraps a WebView so suspending callers can load HTML or a URL and wait until the page either
 * finishes or fails. Each load records lastLoadedUrl and starts loading on the main thread, then
 * suspends on rendezVousChannel. The WebViewClient callbacks send null when the page finishes, or
 * an Exception for an error on the request matching lastLoadedUrl. The load then closes the
 * channel. JavaScript evaluation uses its own channel per call.
 */
package com.callara.displaysdk.adrenderer.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.MainThread

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The wrapper defaults to one built from the context; the WebView, the client and all loads go
 * through it.
 */
@MainThread
internal class SASWebViewHandlerImpl(
    context: Context,
    override val urlLoadingInterceptor: ((url: String) -> Boolean)? = null,
    private val webViewWrapper: SASWebViewWrapper = SASWebViewWrapperImpl(context)
) : SASWebViewHandler {

    override val webView: View = webViewWrapper.webView
    override val defaultWebViewBaseUrl = "https://mobile.displaysdk.example/"

    override var isBackgroundEnabled: Boolean = true
        set(value) {
            field = value
            // Re-applies the color at once, so toggling after construction takes effect without a
            // reload.
            updateWebViewBackgroundColor()
        }

    /**
     * Last loaded URL for error handling.
     */
    private var lastLoadedUrl: String? = null

    /**
     * Channel for rendezvous coroutines to signal when the WebView has finished loading. Each load
     * gets a new one, since the previous load closed its own.
     */
    var rendezVousChannel = Channel<Exception?>()

    init {
        // Initialize the WebViewClient
        webViewWrapper.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Channel() has no buffer, so send suspends until the load call receives;
                // launching on Default keeps that wait off the callback's main thread.
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        // Notify listener that the WebView has loaded successfully
                        rendezVousChannel.send(null)
                    } catch (_: Exception) {
                        // Ignore if the channel is already closed
                    }
                }
            }

            override fun onReceivedHttpError(view: WebView?,
                                             request: WebResourceRequest?,
                                             errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)

                // Failures of subresources are ignored. For example, while loading a page, an
                // image request that gets a 404 has a different URL and does not fail the load.
                // For loadDataWithBaseUrl the compared value is the base URL.
                lastLoadedUrl?.let {

                    // Ensure that the error is for the last loaded URL
                    if (it == request?.url.toString()) {
                        // reasonPhrase may be null, in which case the load fails with "unknown
                        // error".
                        val errorDescription = errorResponse?.reasonPhrase ?: "unknown error"
                        handleError(errorDescription = errorDescription)
                    }
                }
            }

            override fun onReceivedError(view: WebView?,
                                         request: WebResourceRequest?,
                                         error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                lastLoadedUrl?.let {

                    // Ensure that the error is for the last loaded URL
                    if (it == request?.url.toString()) {
                        val errorDescription = error?.description?.toString() ?: "unknown error"
                        handleError(errorDescription = errorDescription)
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request == null) {
                    return false
                }

                // Returning true stops the WebView's own navigation; with no interceptor the
                // WebView handles every URL itself.
                return urlLoadingInterceptor?.invoke(request.url.toString()) ?: false
            }
        })

        // Applies the starting color, black by default, since the setter does not run for the
        // initial value.
        updateWebViewBackgroundColor()
    }

    /**
     * Sends an exception to the rendezVousChannel when an error is encountered.
     *
     * @param errorDescription The description of the error.
     */
    private fun handleError(errorDescription: String) {
        // Sends from a separate coroutine for the same reason as onPageFinished: send waits for a
        // receiver and must not hold the calling thread.
        CoroutineScope(Dispatchers.Default).launch {

            try {
                rendezVousChannel.send(Exception(errorDescription))
            } catch (_: Exception) {
                // Ignore if the channel is already closed
            }
        }
    }

    override suspend fun loadDataWithBaseUrl(baseUrl: String, htmlMarkup: String) {
        // WebView calls and the lastLoadedUrl write run on the main thread, before the wait
        // begins.
        withContext(Dispatchers.Main) {
            rendezVousChannel = Channel()
            lastLoadedUrl = baseUrl
            webViewWrapper.loadDataWithBaseURL(baseUrl, htmlMarkup, "text/html", "UTF-8", null)
        }

        try {
            // Resumes on whichever signal arrives first: null means the page finished, and an
            // Exception is rethrown to the caller.
            rendezVousChannel.receive()?.let { error ->
                throw error
            }
        } finally {
            // Runs on success, on error and on cancellation alike. Later sends from the callbacks
            // then throw and are swallowed by their catch blocks.
            rendezVousChannel.close()
        }
    }

    override suspend fun loadUrl(url: String) {
        withContext(Dispatchers.Main) {
            rendezVousChannel = Channel()
            lastLoadedUrl = url
            webViewWrapper.loadUrl(url)
        }

        try {
            rendezVousChannel.receive()?.let { error ->
                throw error
            }
        } finally {
            rendezVousChannel.close()
        }
    }

    override suspend fun evaluateJavascript(script: String): String? {
        // A new channel per call keeps results of concurrent evaluations apart.
        val rendezVous = Channel<String?>()

        // evaluateJavascript must start on the main thread, while this function may be called from
        // any dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            webViewWrapper.evaluateJavascript(script) { result: String? ->
                CoroutineScope(Dispatchers.Default).launch {
                    rendezVous.send(result)
                }
            }
        }

        return rendezVous.receive()
    }

    override fun onDestroy() {
        webViewWrapper.onDestroy()
    }

    private fun updateWebViewBackgroundColor() {
        // Black when the background is enabled, otherwise transparent so content behind the view
        // shows through.
        webView.setBackgroundColor(if (isBackgroundEnabled) Color.BLACK else Color.TRANSPARENT)
    }
}
