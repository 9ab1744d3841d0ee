/*
 * Routes one VPAID event, identified by its type string, to the renderer's matching handler; the
 * raw value string goes only to handlers that take it.
 */
package com.callara.displaysdk.adrenderer

internal suspend fun SASVpaidAdRenderer.processVpaidEvent(eventType: String?, eventValue: String) {

    // Matching is exact and case-sensitive; a null or unknown type matches no branch and does
    // nothing. For AdClickThru a blank value such as "  " is passed on as null.
    when (eventType) {
        "AdLoaded" -> processAdLoadedEvent()

        "AdStarted" -> {
            // Nothing
        }

        "AdPaused" -> processAdPausedEvent()

        "AdImpression" -> performImpressionTasks()

        "AdVideoThirdQuartile" -> processAdThirdQuartileEvent()

        "AdVideoMidpoint" -> processAdMidPointEvent()

        "sasCurrentTime" -> processAdCurrentTimeEvent(eventValue)

        "AdDurationChange" -> processAdDurationChangeEvent(eventValue)

        "AdVideoComplete" -> processAdCompleteEvent()

        "AdVolumeChange" -> processAdVolumeChange(eventValue)

        "AdVideoFirstQuartile" -> processAdFirstQuartileEvent()

        "AdSkipped" -> processAdSkippedEvent()

        "AdError" -> processAdErrorEvent(eventValue)

        "AdVideoStart" -> processAdVideoStartEvent()

        "AdClickThru" -> processAdClickThruEvent(eventValue.ifBlank { null })

        "AdPlaying" -> processAdPlayingEvent()
    }
}
