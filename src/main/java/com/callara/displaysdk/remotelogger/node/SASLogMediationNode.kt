/*
 * Builds a remote-logger node describing a mediation SDK and its adapter, computing the JSON
 * object once in the constructor from four strings. getName returns the fixed name and
 * getJSONObject the stored object, which stays null if conversion yielded an empty object or
 * threw.
 */
package com.callara.displaysdk.remotelogger.node

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.util.SASLog
import org.json.JSONException
import org.json.JSONObject

/**
 * It is used to describe the mediation information.
 */
class SASLogMediationNode
/**
 * @param sdkName         The name of the SDK.
 * @param sdkVersion      The version of the SDK.
 * @param adapterVersion  The version of the mediation adapter.
 * @param adapterClassname The class name of the mediation adapter.
 */(sdkName: String, sdkVersion: String, adapterVersion: String, adapterClassname: String) :
    SCSLogNode() {
    // region properties
    private var jsonNode: JSONObject? = null
    // endregion

    // region Constructor
    init {
        // All four strings go in under fixed camel-case keys, and empty strings are still added as
        // entries.
        val nodeMap = HashMap<String, Any>()
        try {
            nodeMap[JsonKeys.SDK_NAME] = sdkName
            nodeMap[JsonKeys.SDK_VERSION] = sdkVersion
            nodeMap[JsonKeys.ADAPTER_VERSION] = adapterVersion
            nodeMap[JsonKeys.ADAPTER_CLASSNAME] = adapterClassname
            val jsonObject = SCSUtil.mapToSortedJSONObject(nodeMap)
            // Only a non-empty result is kept; otherwise jsonNode keeps its null default.
            if (jsonObject.length() > 0) {
                jsonNode = jsonObject
            }
        } catch (exception: JSONException) {
            // JSON errors are logged at debug level and swallowed, so creating the node never
            // throws.
            SASLog.logDebug("SASLogMediaNode", "Error while creating the SASLogMediationNode: $exception")
        }
    }
    // endregion

    // region overridden methods
    override fun getName(): String {
        return ROOT_NAME
    }

    override fun getJSONObject(): JSONObject? {
        // May be null, so callers must handle a node with no content.
        return jsonNode
    }
    // endregion

    // region internal class
    private companion object {
        // region constant
        @Deprecated("")
        const val ROOT_NAME = "mediation"
        // endregion

        // region JSON key

        internal object JsonKeys {
            const val SDK_NAME = "sdkName"
            const val SDK_VERSION = "sdkVersion"
            const val ADAPTER_VERSION = "adapterVersion"
            const val ADAPTER_CLASSNAME = "adapterClassname"
        }
    }
}
// endregion
