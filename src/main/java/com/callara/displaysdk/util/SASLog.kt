package com.callara.displaysdk.util

import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog

/**
 * Internal API.
 *
 * Class dedicated to print logs of the Display SDK.
 */
internal object SASLog : SCSLog(
    SASLibraryInfo.name,
    SASConfiguration.logDataSource,
    SASLibraryInfo.isDebug
)
