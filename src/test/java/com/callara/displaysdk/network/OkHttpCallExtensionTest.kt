/*
 * Checks the executeSuspend extension on OkHttp's Call against MockWebServer. A response that
 * breaks off partway through its body must end in an IOException. A coroutine cancelled by a
 * timeout must also cancel the HTTP call underneath it.
 */
package com.callara.displaysdk.network

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class OkHttpCallExtensionTest {

    private val server = MockWebServer()

    /**
     * Each call uses a new client and requests the server root.
     */
    private fun call() = OkHttpClient().newCall(Request.Builder().url(server.url("/")).build())

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aResponseCutOffInItsBodyFailsTheCall() {
        server.enqueue(MockResponse().setBody("x".repeat(100_000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        // withTimeout stops a hang from blocking the test; in that case it throws
        // TimeoutCancellationException, which is not an IOException, so the assertion fails.
        assertThrows(IOException::class.java) { runBlocking { withTimeout(5000) { call().executeSuspend() } } }
    }

    @Test
    fun aCancelledCallerCancelsTheCall() {
        // NO_RESPONSE keeps the request open, so only the 500 ms timeout can end it.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        val call = call()
        // withTimeoutOrNull returns null instead of throwing, so the test reaches the check on the
        // call.
        runBlocking { withTimeoutOrNull(500) { call.executeSuspend() } }
        assertTrue(call.isCanceled())
    }
}
