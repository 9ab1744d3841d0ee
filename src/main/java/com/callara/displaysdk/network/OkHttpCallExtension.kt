/*
 * Bridges OkHttp's callback API to a coroutine: the call is enqueued, and whichever callback fires
 * stores its outcome in a local variable, then sends on a rendezvous channel to wake the caller.
 */
package com.callara.displaysdk.network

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
    val rendezVous = Channel<Unit>()
    enqueue(
        object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runBlocking {
                    ioException = e
                    rendezVous.send(Unit)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                runBlocking {
                    response.use {
                        // A missing body yields an empty string instead of null.
                        responseString = it.body?.string() ?: ""
                        rendezVous.send(Unit)
                    }
                }
            }
        },
    )
    // Suspends until one callback has sent, so both locals are read only after the callback has
    // written them.
    rendezVous.receive()

    ioException?.run { throw this }
    return responseString
}
