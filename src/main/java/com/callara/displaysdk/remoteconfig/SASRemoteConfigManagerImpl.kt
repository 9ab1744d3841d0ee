/*
 * Fetches the remote configuration for a site by turning a callback-based delegate manager into
 * one suspending call. Each call builds a new listener, passes it to the delegate made by the
 * factory, and the listener's callbacks feed a rendezvous channel that the coroutine waits on
 * under a timeout. A success sends the config, and a failure closes the channel with its
 * exception. Any receive failure, including the timeout, is rethrown as SASRemoteConfigException.
 */
package com.callara.displaysdk.remoteconfig

import android.content.Context

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManager
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManagerInterface
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManagerListener
import com.callara.displaysdk.exception.SASRemoteConfigException
import com.callara.displaysdk.util.SASConstants
import com.callara.displaysdk.util.SASLibraryInfo
import com.callara.displaysdk.util.SASLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * RemoteConfigManager implementation class wrapping the core [SCSRemoteConfigManager]
 */
internal class SASRemoteConfigManagerImpl(


    /**
     * Android context
     */
    private val context: Context,


    /**
     * Maximum waiting time
     */
    private val timeout: Long = SASConstants.RemoteConfig.TIMEOUT,

    /**
     * Factory creating the delegate [SCSRemoteConfigManagerInterface]
     * @param context Android Context
     * @param listener SCS remote config listener
     */
    private val delegateRemoteConfigManagerFactory: (context: Context, listener: SCSRemoteConfigManagerListener) -> SCSRemoteConfigManagerInterface =
        { context, listener ->
            SCSRemoteConfigManager(
                context,
                listener,
                "https://config.example/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER",
                null,
                SASLibraryInfo.databaseVersionId,
                SASConstants.RemoteConfig.DEFAULT_CONFIG
            )
        }
) : SASRemoteConfigManager {
    /**
     * Fetch the remote configuration information for this page view
     * @throws SASRemoteConfigException as internal exception encapsulating framework specific Exception
     */
    override suspend fun getRemoteConfig(siteId: Long): SCSRemoteConfig {

        // A rendezvous channel to await for the Result of the listener
        val rendezVousChannel = Channel<SCSRemoteConfig>()
        // The remote config manager listener
        val remoteConfigManagerListener = object : SCSRemoteConfigManagerListener {

            override fun onConfigurationFetched(remoteConfiguration: SCSRemoteConfig) {
                // Send on a rendezvous channel suspends until receive takes the value, so it runs
                // in its own coroutine and does not block the callback thread.
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        // If the waiter already timed out and closed the channel, this throws and
                        // the catch drops the value.
                        rendezVousChannel.send(remoteConfiguration)
                    } catch (e: Exception) {
                        // Ignore failures, e.g. when the channel was already closed
                    }
                }
            }

            override fun onConfigurationFetchFailed(e: Exception) {
                // Closing with the cause makes a pending or later receive throw that exception,
                // which the catch below wraps.
                rendezVousChannel.close(e)
            }
        }

        val delegateRemoteConfigManager = delegateRemoteConfigManagerFactory(
            context,
            remoteConfigManagerListener
        )
        // toInt keeps only the low 32 bits of siteId, so values outside the Int range change.
        delegateRemoteConfigManager.fetchRemoteConfiguration(siteId.toInt(), false)

        // The retrieved remote config, awaited within the timeout
        val retrievedRemoteConfig = try {
            // After timeout milliseconds (5_000 by default), this throws a timeout exception that
            // the catch below handles.
            withTimeout(timeout) {
                rendezVousChannel.receive()
            }
        } catch (e: Exception) {
            // Closing makes any late send from the success callback fail quietly.
            rendezVousChannel.close()
            throw SASRemoteConfigException(
                e.localizedMessage ?: "Cause : $e"
            )
        }
        retrievedRemoteConfig.smartConfig.apply {
            // For example, latestSdkVersionId 12 against a databaseVersionId of 11 logs both
            // warnings, while an equal or lower value logs nothing.
            if (latestSdkVersionId > SASLibraryInfo.databaseVersionId) {
                SASLog.logWarning("[CALLARA] Warning: a newer version of the SDK exists!")
                SASLog.logWarning("[CALLARA] Warning: $latestSdkMessage")
            }
        }
        return retrievedRemoteConfig
    }
}
