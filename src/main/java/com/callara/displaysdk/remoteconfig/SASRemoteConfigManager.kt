package com.callara.displaysdk.remoteconfig

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig

/**
 * Gives the remote configuration of a site.
 */
internal interface SASRemoteConfigManager {

    /**
     * Fetches the remote configuration of the given site.
     * @throws SASRemoteConfigException if it cannot be fetched in time
     */
    suspend fun getRemoteConfig(siteId: Long): SCSRemoteConfig
}
