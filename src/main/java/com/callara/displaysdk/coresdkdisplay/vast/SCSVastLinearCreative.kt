/*
 * A Linear element of a VAST creative: its media files, tracking events, clicks, ad parameters and
 * skip offset. mostSuitableMediaFile picks the file the SDK plays.
 */
package com.callara.displaysdk.coresdkdisplay.vast

import android.content.res.Resources
import kotlin.math.abs

data class SCSVastLinearCreative(
    val mediaFiles: List<SCSVastMediaFile>,
    val trackingEventList: List<SCSVastTrackingEvent>,
    val clickThroughUrl: String?,
    val clickTrackingUrlList: List<String>,
    val adParameters: String?,
    val skipOffset: String?
) {
    /**
     * The playable video whose size is closest to the screen's, the higher bitrate first on a tie;
     * with no playable video, the first VPAID file; null when neither exists.
     */
    val mostSuitableMediaFile: SCSVastMediaFile?
        get() {
            val metrics = Resources.getSystem().displayMetrics
            val screenArea = metrics.widthPixels.toLong() * metrics.heightPixels
            return mediaFiles.filter { it.isPlayableVideo }
                .minWithOrNull(compareBy<SCSVastMediaFile> { abs(it.width.toLong() * it.height - screenArea) }.thenByDescending { it.bitrate })
                ?: mediaFiles.firstOrNull { it.isVpaid }
        }
}
