/*
 * Groups the SDK's fixed values by feature in nested objects. These cover ad call defaults, click
 * delays after expansion, MRAID names and enums, the VPAID player page, remote logging and remote
 * configuration. The MRAID and VPAID URLs are each built with a second address and
 * SASLibraryInfo.isDebug, so the address used depends on that debug flag.
 */
package com.callara.displaysdk.util

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.util.SCSProdUrl

object SASConstants {
    object AdCall {
        /**
         * 10 * 1000L is 10000 ms. The L suffix keeps the product a Long, matching adCallTimeout's
         * type.
         */
        const val GLOBAL_TIMEOUT = 10 * 1000L // 10 seconds
        /**
         * RemoteConfig.DEFAULT_CONFIG reuses this value for its SmartConfig.
         */
        const val DEFAULT_BASE_URL = "https://mobile.adserver.example"
    }

    object Lifecycle {
        /**
         * Banners accept clicks right after expansion (0), while interstitials wait the longer
         * delay (300).
         */
        object ClickActivationDelayAfterExpand {
            /**
             * The time to wait after an expansion in an interstitial to consider clicks.
             */
            const val INTERSTITIAL_DELAY: Long = 300

            /**
             * The time to wait after an expansion in an banner to consider clicks.
             */
            const val BANNER_DELAY: Long = 0
        }
    }

    object Mraid {
        // Bridge
        val MRAID_BRIDGE_URL = SCSProdUrl(
            "https://apps.cdn.example/sdk/mraid/mraid3-bridge-1.0.min.js",
            "https://apps-dev.cdn.example/sdk/mraid/mraid3-bridge-1.0.min.js",
            SASLibraryInfo.isDebug
        )

        /**
         * These are plain names compared or sent as strings; nothing here parses them.
         */
        const val MRAID_SCRIPT_NAME = "mraid.js"
        const val MRAID_COMMAND_URL_SCHEME = "mraid"
        const val MRAID_UNLOAD_COMMAND_NAME = "unload"
        const val MRAID_EXPAND_COMMAND_NAME = "expand"
        const val MRAID_CLOSE_COMMAND_NAME = "close"

        /**
         * Each constant carries a lowercase string in its property, so callers use that string
         * rather than the uppercase enum name.
         */
        enum class PlacementType(val type: String) {
            INLINE("inline"),
            INTERSTITIAL("interstitial"),
        }

        enum class Orientation(val value: String) {
            PORTRAIT("portrait"),
            LANDSCAPE("landscape")
        }
    }

    object Vpaid {
        /**
         * The file name in both addresses is fixed here, so changing the player page means editing
         * both strings.
         */
        val VPAID_PLAYER_URL = SCSProdUrl(
            "https://apps.cdn.example/sdk/vpaid/vpaid-wrapper.20230424.html",
            "https://apps-dev.cdn.example/sdk/vpaid/vpaid-wrapper.20230424.html",
            SASLibraryInfo.isDebug
        )
    }

    object RemoteLogging {
        const val CATEGORY = "displaysdk"
        const val DEFAULT_END_POINT = "https://http-intake.logs.datadoghq.eu/v1/input/DATADOG_CLIENT_TOKEN?&service=sdk&ddtags=display&ddsource=displaysdk"
    }

    object RemoteConfig {
        /**
         * VERSIONID_PLACEHOLDER and SITEID_PLACEHOLDER are literal tokens in the path; this object
         * does not replace them.
         */
        const val END_POINT = "https://mobileconfig.cdn.example/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER"

        /**
         * 5000 ms, half of the global ad call timeout.
         */
        const val TIMEOUT = 5000L // 5 seconds

        /**
         * A fallback configuration built only from constants. Its SmartConfig carries
         * AdCall.DEFAULT_BASE_URL, no publisher parameters, and SDK parameters listing ids 1
         * through 7 under iabFrameworks.
         */
        val DEFAULT_CONFIG = SCSRemoteConfig(
            10,
            null,
            SCSRemoteConfig.SmartConfig(
                0,
                AdCall.DEFAULT_BASE_URL,
                SCSRemoteConfig.SmartConfig.AdCallParameters(
                    publisherParameters = mapOf(),
                    sdkParameters = mapOf(
                        "iabFrameworks" to listOf(1, 2, 3, 4, 5, 6, 7)
                    )
                ),
                -1,
                ""
            ),
            null,
            0,
            "-1"
        )
    }
}
