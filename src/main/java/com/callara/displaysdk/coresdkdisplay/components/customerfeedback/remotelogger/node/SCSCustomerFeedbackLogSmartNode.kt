/*
 * Builds, once at construction, the JSON payload of the "smart" node of a feedback log: the ad's
 * placement, format type, network and insertion ids, plus the template, advertiser and RTB details
 * found in the ad's extra parameters.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.node

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.RemoteLogging
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog
import org.json.JSONException
import org.json.JSONObject

class SCSCustomerFeedbackLogSmartNode(
    siteID: Int,
    pageName: String,
    formatID: Int,
    keywords: String?,
    formatType: Int,
    networkID: Long,
    insertionID: String,
    extraParameters: Map<String, *>?,
) : SCSLogNode() {
    private var jsonNode: JSONObject? = null

    init {
        val node: MutableMap<String, Any> = LinkedHashMap()

        node[RemoteLogging.JSON_KEY_SMART_SITE_ID] = siteID
        node[RemoteLogging.JSON_KEY_SMART_PAGE_NAME] = pageName
        node[RemoteLogging.JSON_KEY_SMART_FORMAT_ID] = formatID
        keywords?.let { node[RemoteLogging.JSON_KEY_SMART_TARGET] = it }
        node[RemoteLogging.JSON_KEY_SMART_TEMPLATE_FORMAT_TYPE] = formatType
        node[RemoteLogging.JSON_KEY_SMART_NETWORK_ID] = networkID
        node[RemoteLogging.JSON_KEY_SMART_INSERTION_ID] = insertionID
        extraParameters?.get(RemoteLogging.JSON_KEY_SMART_TEMPLATE_ID)?.let { node[RemoteLogging.JSON_KEY_SMART_TEMPLATE_ID] = it }
        extraParameters?.get(RemoteLogging.JSON_KEY_SMART_ADVERTISER_ID)?.let { node[RemoteLogging.JSON_KEY_SMART_ADVERTISER_ID] = it }
        (extraParameters?.get(RemoteLogging.JSON_KEY_SMART_RTB) as? Map<*, *>)?.let { node[RemoteLogging.JSON_KEY_SMART_RTB] = JSONObject(it) }

        try {
            val nodeAsJson = SCSUtil.mapToSortedJSONObject(node)

            if (nodeAsJson.length() > 0) {
                jsonNode = nodeAsJson
            }
        } catch (e: JSONException) {
            SCSLog.getSharedInstance().logDebug(TAG, "Error while creating the $TAG")
        }
    }

    override fun getName(): String = RemoteLogging.JSON_KEY_ROOT_SMART

    override fun getJSONObject(): JSONObject? = jsonNode

    private companion object {
        const val TAG = "SCSCustomerFeedbackLogSmartNode"
    }
}
