package com.callara.displaysdk.adprovider

import com.callara.displaysdk.model.SASAdResponse
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

/**
 * Interface responsible for parsing raw ad responses.
 */
public interface SASAdResponseParser {

    /**
     * Parse the raw ad response and convert it into a [SASAdResponse]
     */
    public fun parseResponse(rawAdResponse: String, remoteLoggerManager: SASRemoteLoggerManager, isDsaRequired: Boolean): SASAdResponse
}
