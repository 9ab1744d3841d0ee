/*
 * Defines the remote logging contract for display ads, extending the core remote logger interface
 * with one log call that takes a core log entry plus the ad's context: network, placement,
 * expected and actual format, adapter, channel and in-app bidding flag. ChannelType gives each ad
 * channel a fixed integer code, and channelTypeForValue turns a code back into its entry.
 */
package com.callara.displaysdk.remotelogger

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLoggerInterface
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement

/**
 * Interface allowing to interact with an SAS Remote logger object.
 */
interface SASRemoteLogger : SCSRemoteLoggerInterface {

    /**
     * Logs a Remote Log summary along with a [SASLogSmartNode] and a [SCSLogSDKNode]
     *
     * @param log Remote Log data to log with the [SCSRemoteLogger]
     * @param networkId Network ID
     * @param adPlacement Current ad placement
     * @param expectedFormatType Expected [SASAdFormatType] of the ad
     * @param actualFormatType Actual [SASAdFormatType] of the ad
     * @param extraParameters Extra parameters of the ad
     * @param adAdapterClassName Ad adapter class name
     * @param channelType Channel type for this log
     * @param isInappBidding Ad is for in app bidding
     */
    fun log(
        log: SCSRemoteLog,
        networkId: Long,
        adPlacement: SASAdPlacement?,
        expectedFormatType: SASAdFormatType?,
        actualFormatType: SASAdFormatType?,
        extraParameters: Map<String, Any?>?,
        adAdapterClassName: String?,
        channelType: ChannelType,
        isInappBidding: Boolean
    )

    /**
     * Enum for channel types
     */
    enum class ChannelType(val value: Int) {
        // These integer codes are what channelTypeForValue matches against, so each must stay
        // distinct; UNKNOWN takes -1 so it never collides with a real channel.
        NOAD(0),
        DIRECT(1),
        RTB(2),
        MEDIATION(3),
        BIDDING_WIN(4),
        AD_RESPONSE(5),
        UNKNOWN(-1);

        companion object {
            /**
             * Returns the channel type of the given <paramref name="value"/>
             *
             * @param value The value to check for the corresponding channel type.
             *
             * @return The channel type that corresponds to the given <paramref name="value"/>
             */
            internal fun channelTypeForValue(value: Int): ChannelType = when (value) {
                // Each branch compares against an entry's own value, so 4 returns BIDDING_WIN,
                // while any code outside 0 to 5, such as 9, falls through to else and yields
                // UNKNOWN.
                NOAD.value -> NOAD
                DIRECT.value -> DIRECT
                RTB.value -> RTB
                MEDIATION.value -> MEDIATION
                BIDDING_WIN.value -> BIDDING_WIN
                // A new channel entry also needs its own branch here, or its code will decode as
                // UNKNOWN.
                AD_RESPONSE.value -> AD_RESPONSE
                else -> UNKNOWN
            }
        }
    }
}
