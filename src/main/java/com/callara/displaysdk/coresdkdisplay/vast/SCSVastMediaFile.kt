package com.callara.displaysdk.coresdkdisplay.vast

/**
 * A MediaFile element of a linear creative; sizes and bitrate are 0 when not given.
 */
data class SCSVastMediaFile(
    val url: String,
    val type: String?,
    val delivery: String?,
    val apiFramework: String?,
    val width: Int,
    val height: Int,
    val bitrate: Int
) {
    /**
     * True for a progressively delivered video of a type the player decodes.
     */
    val isPlayableVideo: Boolean
        get() = (delivery == null || delivery.equals("progressive", true)) &&
            PLAYABLE_VIDEO_TYPES.contains(type?.lowercase())

    /**
     * True for a VPAID creative, a JavaScript file driven by the VPAID renderer.
     */
    val isVpaid: Boolean
        get() = apiFramework.equals("VPAID", true) && type?.lowercase()?.contains("javascript") == true

    private companion object {
        val PLAYABLE_VIDEO_TYPES = setOf("video/mp4", "video/webm", "video/3gpp")
    }
}
