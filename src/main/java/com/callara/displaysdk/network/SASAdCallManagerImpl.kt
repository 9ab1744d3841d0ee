/*
 * Runs one ad call and turns its outcome into a response string or an SDK exception. A builder is
 * made by the factory for each call and produces the URL and post parameters. The remote logger is
 * told that the call started, then the executor sends the request. The finish, the timeout or the
 * error is logged before the matching exception is thrown. An empty body counts as no ad.
 */
package com.callara.displaysdk.network

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.exception.SASAdCallFailureException
import com.callara.displaysdk.exception.SASAdCallTimeoutException
import com.callara.displaysdk.exception.SASNoAdException
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Both defaults come from contextInfo: the executor is built from its identity, and the factory
 * binds each builder to the call's request info and remote config.
 */
internal class SASAdCallManagerImpl (
    private val contextInfo: SASContextInfo,
    private val adRequestExecutor: SASAdRequestExecutor = SASAdRequestExecutorImpl(contextInfo.identity),
    private val adRequestBuilderFactory: (SASAdRequestInfo, SCSRemoteConfig) -> SASAdRequestBuilder =
        { adRequestInfo, remoteConfig -> SASAdRequestBuilderImpl(adRequestInfo, contextInfo, remoteConfig) },
) : SASAdCallManager {

    override suspend fun performAdCall(
        adRequestInfo: SASAdRequestInfo,
        remoteConfig: SCSRemoteConfig,
        remoteLoggerManager: SASRemoteLoggerManager
    ): String {
        // The URL and post parameters are built outside the try, so an exception while building
        // them reaches the caller without being logged or wrapped.
        val adRequestBuilder = adRequestBuilderFactory.invoke(adRequestInfo, remoteConfig)
        val url = adRequestBuilder.buildUrl()

        val postParameters = adRequestBuilder.buildPostParameters()

        try {
            remoteLoggerManager.adCallDidStart(adRequestInfo.adPlacement, url, postParameters)
            val adResponseString = adRequestExecutor.executeAdCall(url, postParameters)
            // The empty flag is logged with the response before the no-ad exception is thrown.
            val emptyResponse = adResponseString.isEmpty()
            remoteLoggerManager.logAdCallDidFinish(adResponseString, emptyResponse)

            return if (!emptyResponse) {
                adResponseString
            } else {
                throw SASNoAdException("The server did not return any ad.")
            }
        } catch (noAdException: SASNoAdException) {
            // Rethrown as it is, so the generic Exception handler below does not log it as an
            // error or wrap it as a failure.
            throw noAdException
        } catch (timeoutCancellationException: TimeoutCancellationException) {
            // Caught before Exception because TimeoutCancellationException is itself an Exception
            // and would otherwise be wrapped as a plain failure.
            remoteLoggerManager.logAdCallTimeout(timeoutCancellationException)
            throw SASAdCallTimeoutException("Timeout hit during ad call.")
        } catch (e: Exception) {
            remoteLoggerManager.logAdCallError(e)
            // A cause with a null message becomes a failure with an empty message.
            throw SASAdCallFailureException(e.message ?: "")
        }
    }
}
