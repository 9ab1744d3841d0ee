/*
 * Logs, then destroys a web view handler one second after the call.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adrenderer.util.SASWebViewHandler
import com.callara.displaysdk.util.SASLog
import kotlinx.coroutines.delay

private suspend fun destroyWebViewAfterDelay(webViewHandler: SASWebViewHandler) {
    // If the coroutine is cancelled during this wait, the handler is not destroyed.
    delay(1000)
    SASLog.logDebug("SASVpaidAdRenderer","open measurement destroying webview!")
    webViewHandler.onDestroy()
}
