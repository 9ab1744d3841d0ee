/*
 * Constructs a SASWebViewHandlerImpl on the main dispatcher, so callers on background coroutines
 * suspend until it is built and then receive it.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import com.callara.displaysdk.adrenderer.util.SASWebViewHandlerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads web view handler on main thread.
 * */
private suspend fun loadWebViewHandler(
    context: Context,
    urlLoadingInterceptor: ((String) -> Boolean)
): SASWebViewHandlerImpl = withContext(Dispatchers.Main) {
    SASWebViewHandlerImpl(context, urlLoadingInterceptor)
}
