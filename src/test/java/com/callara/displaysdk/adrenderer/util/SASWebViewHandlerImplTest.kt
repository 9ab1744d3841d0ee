/*
 * Checks that SASWebViewHandlerImpl's suspending calls complete when run off the main thread.
 * awaitWithMainLooper starts the call on the IO dispatcher and keeps idling the Robolectric main
 * looper, so any work the call posts there can run. It stops when the call completes, or fails
 * after 200 rounds.
 */
package com.callara.displaysdk.adrenderer.util

import android.os.Looper
import android.webkit.ValueCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SASWebViewHandlerImplTest {

    private val app = RuntimeEnvironment.getApplication()

    // Runs a suspending call off the main thread while the main looper turns, as a renderer does.
    private fun <T> awaitWithMainLooper(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The Deferred has already completed, so runBlocking returns at once, handing back the
            // value or rethrowing the call's exception.
            if (result.isCompleted) return runBlocking { result.await() }
            Thread.sleep(10)
        }
        // Reached after 200 rounds of 10 ms sleeps, about 2 s.
        throw AssertionError("the call did not end")
    }

    @Test
    fun loadsMarkupAgainAfterAFirstLoad() {
        val handler = SASWebViewHandlerImpl(app)
        awaitWithMainLooper { handler.loadDataWithBaseUrl(handler.defaultWebViewBaseUrl, "<html></html>") }
        // A second load on the same handler must complete too, not just the first.
        awaitWithMainLooper { handler.loadDataWithBaseUrl(handler.defaultWebViewBaseUrl, "<html></html>") }
    }

    @Test
    fun answersNullForAScriptResultThatIsNull() {
        val webViewWrapper = SASWebViewWrapperImpl(app)
        // Delegates every wrapper call to a real SASWebViewWrapperImpl except evaluateJavascript,
        // which hands the callback null at once.
        val handler = SASWebViewHandlerImpl(app, null, object : SASWebViewWrapper by webViewWrapper {
            override fun evaluateJavascript(script: String, callback: ValueCallback<String>) = callback.onReceiveValue(null)
        })
        // A null script result is expected to come back as null.
        assertNull(awaitWithMainLooper { handler.evaluateJavascript("void 0") })
    }
}
