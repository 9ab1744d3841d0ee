/*
 * Bridges OkHttp's callback API to a coroutine: the call is enqueued, and whichever callback fires
 * stores its outcome in a local variable, then sends on a one-slot channel to wake the caller. The
 * slot lets the send complete even when the caller has stopped waiting, and a cancelled caller
 * cancels the call.
 */
package com.callara.displaysdk.network

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.io.use

/**
 * Enqueues the OkHttp call and suspends until the response body is read,
 * throwing the [IOException] reported on failure.
 */
internal suspend fun Call.executeSuspend(): String {
    var responseString = ""
    var ioException: IOException? = null
    val completionChannel = Channel<Unit>(1)
    enqueue(
        object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runBlocking {
                    ioException = e
                    completionChannel.send(Unit)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                runBlocking {
                    response.use {
                        // A missing body yields an empty string instead of null; a failed read is
                        // reported like a failed call.
                        try {
                            responseString = it.body?.string() ?: ""
                        } catch (e: IOException) {
                            ioException = e
                        }
                        completionChannel.send(Unit)
                    }
                }
            }
        },
    )
    // Suspends until one callback has sent, so both locals are read only after the callback has
    // written them.
    try {
        completionChannel.receive()
    } catch (e: CancellationException) {
        cancel()
        throw e
    }

    ioException?.run { throw this }
    return responseString
}
