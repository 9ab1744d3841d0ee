/*
 * Builds OkHttp clients that replace the User-Agent header on every network request with the SDK's
 * own user agent. Each client can optionally share cookies through the single SCSWebviewCookieJar
 * instance.
 */
package com.callara.displaysdk.util

import com.callara.displaysdk.coresdkdisplay.network.SCSWebviewCookieJar
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil

import okhttp3.Interceptor
import okhttp3.OkHttpClient

internal object SASNetworkUtils {

    /**
     * Each call builds a new client, so callers needing shared connection pools must keep their
     * own reference.
     */
    internal fun createCustomOkHttpClient(useCookies: Boolean = false): OkHttpClient {
        // A network interceptor also runs for redirects and retries, so every request that goes
        // out gets the header.
        val okHttpClientBuilder = OkHttpClient.Builder()
            .addNetworkInterceptor { chain: Interceptor.Chain ->

                val originalHeaders = chain.request().headers
                // Calling removeAll first leaves exactly one User-Agent header. addUnsafeNonAscii
                // accepts non-ASCII characters that the plain add method would reject with an
                // exception.
                val updatedHeaders = originalHeaders.newBuilder()
                    .removeAll("User-Agent")  // Remove existing user-agent
                    .addUnsafeNonAscii("User-Agent", SCSUtil.getUserAgent())  // Set system user-agent
                    .build()

                // Build a new request with the updated headers
                val newRequest = chain.request().newBuilder()
                    .headers(updatedHeaders)
                    .build()

                // Proceed with the request
                chain.proceed(newRequest)
            }

        // When cookies are off, the client gets no cookie jar, and the shared jar's cleanUpCookies
        // runs instead.
        if (useCookies) {
            // Use the SCSWebviewCookieJar instance for cookie management
            okHttpClientBuilder.cookieJar(SCSWebviewCookieJar.getSingleInstance())
        } else {
            SCSWebviewCookieJar.getSingleInstance().cleanUpCookies()
        }

        return okHttpClientBuilder.build()
    }
}
