package com.callara.displaysdk.vast

import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

/**
 * Turns ads carrying a VAST (URL or markup) into playable ads.
 */
internal interface SASVastProcessor {

    /**
     * Returns non-VAST ads unchanged and VAST ads merged with their VAST content; VAST ads that
     * fail are left out.
     */
    suspend fun processAdsIfNeeded(ads: List<SASAd>, remoteLoggerManager: SASRemoteLoggerManager): List<SASAd>
}
