/*
 * Builds, once at construction, the JSON payload of the "sdk" node of a remote log: the SDK, app
 * and device, the user id type, the GPP, TCF and CCPA consent strings, the connection type and
 * how the SDK is integrated.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.RemoteLogging
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.util.ccpastring.SCSCcpaString
import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentityInterface
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString
import org.json.JSONException
import org.json.JSONObject

class SCSLogSDKNode(
    sdkName: String,
    sdkVersion: String,
    sdkVersionID: Int,
    sdkVersionString: String?,
    coreSDKVersion: String,
    appName: String,
    appVersion: String,
    appBundleID: String,
    deviceName: String,
    deviceOSVersion: String,
    advertisingIdentifierType: SCSIdentityInterface.Type,
    isLimitAdTrackingEnabled: Boolean,
    gppString: String,
    gppSidString: String,
    gppVersion: SCSGppString.GppVersion,
    isGppStringValid: Boolean,
    tcfString: String,
    isTcfStringValid: Boolean,
    tcfVersion: SCSTcfString.TcfVersion,
    ccpaString: String,
    isCcpaStringValid: Boolean,
    ccpaVersion: SCSCcpaString.CcpaVersion,
    networkConnection: Int,
    sdkImplementationType: SdkImplementationType,
    deviceType: SCSDeviceInfo.DeviceType,
    primarySdkName: String?,
    primarySdkVersion: String?,
    mediationAdapterVersion: String?,
    appFramework: String? = null
) : SCSLogNode() {
    private var jsonNode: JSONObject? = null

    enum class SdkImplementationType { PRIMARY, SECONDARY }

    init {
        val node: MutableMap<String, Any> = LinkedHashMap()

        node[RemoteLogging.JSON_KEY_SDK_NAME] = sdkName
        // A given version string is sent instead of the plain version.
        node[RemoteLogging.JSON_KEY_SDK_VERSION] = sdkVersionString ?: sdkVersion
        node[RemoteLogging.JSON_KEY_SDK_VERSION_ID] = sdkVersionID
        node[RemoteLogging.JSON_KEY_SDK_CORE_VERSION] = coreSDKVersion
        node[RemoteLogging.JSON_KEY_SDK_PLATFORM_NAME] = RemoteLogging.JSON_VALUE_SDK_PLATFORM_NAME
        node[RemoteLogging.JSON_KEY_SDK_PLATFORM_VERSION] = deviceOSVersion
        node[RemoteLogging.JSON_KEY_SDK_DEVICE_NAME] = deviceName
        node[RemoteLogging.JSON_KEY_SDK_DEVICE_TYPE] = deviceType.value
        node[RemoteLogging.JSON_KEY_SDK_DEVICE_CONNECTION_TYPE] = networkConnection
        node[RemoteLogging.JSON_KEY_SDK_APP_NAME] = appName
        node[RemoteLogging.JSON_KEY_SDK_APP_VERSION] = appVersion
        node[RemoteLogging.JSON_KEY_SDK_BUNDLE_ID] = appBundleID
        appFramework?.let { node[RemoteLogging.JSON_KEY_SDK_APP_FRAMEWORK] = it }
        node[RemoteLogging.JSON_KEY_SDK_USER_ID_TYPE] = when (advertisingIdentifierType) {
            SCSIdentityInterface.Type.ADVERTISING_ID -> RemoteLogging.JSON_VALUE_SDK_USER_ID_TYPE_ADVERTISING_ID
            SCSIdentityInterface.Type.CUSTOM_ID -> RemoteLogging.JSON_VALUE_SDK_USER_ID_TYPE_CUSTOM_ID
            else -> RemoteLogging.JSON_VALUE_SDK_USER_ID_TYPE_UNKNOWN
        }
        node[RemoteLogging.JSON_KEY_SDK_USER_ID_LIMITED_TRACKING] = isLimitAdTrackingEnabled
        node[RemoteLogging.JSON_KEY_SDK_GPP_STRING] = gppString
        node[RemoteLogging.JSON_KEY_SDK_GPP_SID_STRING] = gppSidString
        node[RemoteLogging.JSON_KEY_SDK_GPP_VERSION] = gppVersion.value
        node[RemoteLogging.JSON_KEY_SDK_GPP_VALID] = isGppStringValid
        node[RemoteLogging.JSON_KEY_SDK_GDPR_CONSENT_STRING] = tcfString
        node[RemoteLogging.JSON_KEY_SDK_GDPR_TCF_STRING_VALID] = isTcfStringValid
        node[RemoteLogging.JSON_KEY_SDK_GDPR_TCF_VERSION] = tcfVersion.value
        node[RemoteLogging.JSON_KEY_SDK_USPRIVACY_CCPA_STRING] = ccpaString
        node[RemoteLogging.JSON_KEY_SDK_USPRIVACY_CCPA_STRING_VALID] = isCcpaStringValid
        node[RemoteLogging.JSON_KEY_SDK_USPRIVACY_CCPA_VERSION] = ccpaVersion.value
        node[RemoteLogging.JSON_KEY_SDK_IMPLEMENTATION_TYPE] = sdkImplementationType.name.lowercase()
        primarySdkName?.let { node[RemoteLogging.JSON_KEY_SDK_PRIMARY_SDK_NAME] = it }
        primarySdkVersion?.let { node[RemoteLogging.JSON_KEY_SDK_PRIMARY_SDK_VERSION] = it }
        mediationAdapterVersion?.let { node[RemoteLogging.JSON_KEY_SDK_MEDIATION_ADAPTER_VERSION] = it }

        try {
            val nodeAsJson = SCSUtil.mapToSortedJSONObject(node)

            if (nodeAsJson.length() > 0) {
                jsonNode = nodeAsJson
            }
        } catch (e: JSONException) {
            SCSLog.getSharedInstance().logDebug(TAG, "Error while creating the $TAG")
        }
    }

    override fun getName(): String = RemoteLogging.JSON_KEY_ROOT_SDK

    override fun getJSONObject(): JSONObject? = jsonNode

    private companion object {
        const val TAG = "SCSLogSDKNode"
    }
}
