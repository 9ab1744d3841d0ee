/*
 * Sends one remote log built from two nodes, using the logger endpoint and app ID passed to the
 * inherited core logger. The smart node describes the ad and the SDK configuration. The SDK node
 * describes the library, app, device, privacy consent and network state. Both nodes go with the
 * log entry to the inherited log method. Missing consent data is replaced by defaults with false
 * validity and an unknown version. The primary or secondary implementation type is chosen by
 * whether sdkConfiguration.secondaryImplementationInfo is set.
 */
package com.callara.displaysdk.remotelogger

import android.os.Build
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLogger
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogSDKNode
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.ccpastring.SCSCcpaString
import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.node.SASLogSmartNode
import com.callara.displaysdk.util.SASConfigurationInterface

/**
 * Class allowing to interact with an SAS Remote logger object.
 */
internal class SASRemoteLoggerImpl(
    private val contextInfo: SASContextInfo,
    private val sdkConfiguration: SASConfigurationInterface
) : SCSRemoteLogger(
    // Remote logger endpoint URL and app ID
    "https://http-intake.logs.datadoghq.eu/v1/input/YOUR_DATADOG_CLIENT_TOKEN?&service=sdk&ddtags=display&ddsource=displaysdk",
    "displaysdk"
), SASRemoteLogger {

    /**
     * Both nodes are rebuilt on every call, so the ad call timeout, consent strings and network
     * type reflect their values at the moment of logging.
     */
    override fun log(
        log: SCSRemoteLog,
        networkId: Long,
        adPlacement: SASAdPlacement?,
        expectedFormatType: SASAdFormatType?,
        actualFormatType: SASAdFormatType?,
        extraParameters: Map<String, Any?>?,
        adAdapterClassName: String?,
        channelType: SASRemoteLogger.ChannelType,
        isInappBidding: Boolean
    ) {
        // Combines the caller's ad context with the configured ad call timeout.
        val smartNode =
            SASLogSmartNode(networkId, channelType, isInappBidding,  sdkConfiguration.adCallTimeout, adPlacement, expectedFormatType, actualFormatType, extraParameters, adAdapterClassName)

        // arrayOf mixes types here, so every element is typed Any and the destructured values must
        // be cast when the SDK node is built. The order matters. GPP puts version before validity,
        // while TCF and CCPA put validity before version. Reordering any array without changing
        // its casts throws ClassCastException.
        val (gppString, gppSidString, gppVersion, gppValid) = contextInfo.identity.gppString?.run {
            arrayOf(gppString, gppSidString, version,isValid)
        } ?: arrayOf("", "", SCSGppString.GppVersion.GPP_V_UNKNOWN, false)

        // The TCF order is string, validity, version, which the casts below follow.
        val (tcfString, tcfValid, tcfVersion) = contextInfo.identity.tcfString?.run {
            arrayOf(tcfString, isValid, version)
        } ?: arrayOf("",false, SCSTcfString.TcfVersion.TCF_VERSION_UNKNOWN)

        // The CCPA order matches TCF: string, validity, version.
        val (ccpaString, ccpaValid, ccpaVersion) = contextInfo.identity.ccpaString?.run {
            arrayOf(ccpaString, isValid, version)
        } ?: arrayOf("",false, SCSCcpaString.CcpaVersion.CCPA_VERSION_UNKNOWN)

        // The arguments are positional, so their order must follow the SDK node's parameter list.
        // If secondaryImplementationInfo is null, the type is PRIMARY and the primary SDK name,
        // version and mediation adapter version are all null. If it is set, the type is SECONDARY
        // and those three fields are filled from it.
        val sdkNode = SCSLogSDKNode(
            contextInfo.libraryInfo.name,
            contextInfo.libraryInfo.version,
            contextInfo.libraryInfo.databaseVersionId,
            null,
            contextInfo.coreLibraryInfo.version,
            contextInfo.appUtil.appName,
            contextInfo.appUtil.appVersion,
            contextInfo.appUtil.packageName,
            Build.MODEL,
            Build.VERSION.RELEASE,
            contextInfo.identity.idType,
            contextInfo.identity.isTrackingLimited,
            gppString as String,
            gppSidString as String,
            gppVersion as SCSGppString.GppVersion,
            gppValid as Boolean,
            tcfString as String,
            tcfValid as Boolean,
            tcfVersion as SCSTcfString.TcfVersion,
            ccpaString as String,
            ccpaValid as Boolean,
            ccpaVersion as SCSCcpaString.CcpaVersion,
            SCSNetworkInfo.networkType.value,
            if (sdkConfiguration.secondaryImplementationInfo == null) SCSLogSDKNode.SdkImplementationType.PRIMARY else SCSLogSDKNode.SdkImplementationType.SECONDARY,
            contextInfo.deviceInfo.getDeviceType(),
            sdkConfiguration.secondaryImplementationInfo?.primarySdkName,
            sdkConfiguration.secondaryImplementationInfo?.primarySdkVersion,
            sdkConfiguration.secondaryImplementationInfo?.mediationAdapterVersion,
            contextInfo.appUtil.appFramework
        )
        // Log with the smart node and the SDK node
        super.log(log, listOf(smartNode, sdkNode))
    }
}
