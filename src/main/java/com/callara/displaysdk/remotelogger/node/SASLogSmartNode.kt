/*
 * Builds, once at construction, the JSON payload of the "smart" node of a remote log: network,
 * placement, expected and actual format types, channel type, bidding flag and ad call timeout,
 * plus the insertion, template, advertiser and RTB details found in the ad's extra parameters.
 */
package com.callara.displaysdk.remotelogger.node

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.RemoteLogging
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.remotelogger.SASRemoteLogger
import com.callara.displaysdk.util.SASLog
import org.json.JSONException
import org.json.JSONObject

/**
 * @param adAdapterClassName The ad adapter class name; it has no key in this node.
 */
internal class SASLogSmartNode(
    networkId: Long,
    channelType: SASRemoteLogger.ChannelType,
    isInappBidding: Boolean,
    adCallTimeout: Long,
    adPlacement: SASAdPlacement?,
    expectedFormatType: SASAdFormatType?,
    actualFormatType: SASAdFormatType?,
    extraParameters: Map<String, Any?>?,
    @Suppress("UNUSED_PARAMETER") adAdapterClassName: String?
) : SCSLogNode() {
    /**
     * Stays null when the conversion below throws or yields an empty object, and getJSONObject
     * then returns null.
     */
    private var jsonNode: JSONObject? = null

    init {
        // Holds only non-null values, since its type is Map<String, Any>; the map is turned into
        // JSON once, at the end of init.
        val node: MutableMap<String, Any> = LinkedHashMap()

        // Network id, channel type, bidding flag and timeout are written on every path; all other
        // keys are optional.
        node[RemoteLogging.JSON_KEY_SMART_NETWORK_ID] = networkId
        // Site, page and format ids are written only when a placement is given, and the target key
        // is also skipped when keywordTargeting is null.
        adPlacement?.let {
            node[RemoteLogging.JSON_KEY_SMART_SITE_ID] = it.siteId
            node[RemoteLogging.JSON_KEY_SMART_PAGE_ID] = it.pageId
            node[RemoteLogging.JSON_KEY_SMART_FORMAT_ID] = it.formatId
            it.keywordTargeting?.let { target -> node[RemoteLogging.JSON_KEY_SMART_TARGET] = target }
        }
        // Each format type is written as its value and left out when null, so an ad with no actual
        // format has no template format type key.
        expectedFormatType?.let { node[RemoteLogging.JSON_KEY_SMART_EXPECTED_FORMAT_TYPE] = it.value }
        actualFormatType?.let { node[RemoteLogging.JSON_KEY_SMART_TEMPLATE_FORMAT_TYPE] = it.value }
        node[RemoteLogging.JSON_KEY_SMART_CHANNEL_TYPE] = channelType.value
        node[RemoteLogging.JSON_KEY_SMART_INAPP_BIDDING] = isInappBidding
        node[RemoteLogging.JSON_KEY_SMART_TIMEOUT_SETTINGS] = adCallTimeout
        // These reads use the same keys the node writes. A missing map, a missing key or a null
        // value leaves the key out, and any other value is copied as it is, whatever its type. The
        // RTB entry is different: it is kept only when it is a Map, and it is then wrapped in a
        // JSONObject.
        extraParameters?.get(RemoteLogging.JSON_KEY_SMART_INSERTION_ID)?.let { node[RemoteLogging.JSON_KEY_SMART_INSERTION_ID] = it }
        extraParameters?.get(RemoteLogging.JSON_KEY_SMART_TEMPLATE_ID)?.let { node[RemoteLogging.JSON_KEY_SMART_TEMPLATE_ID] = it }
        extraParameters?.get(RemoteLogging.JSON_KEY_SMART_ADVERTISER_ID)?.let { node[RemoteLogging.JSON_KEY_SMART_ADVERTISER_ID] = it }
        (extraParameters?.get(RemoteLogging.JSON_KEY_SMART_RTB) as? Map<*, *>)?.let { node[RemoteLogging.JSON_KEY_SMART_RTB] = JSONObject(it) }

        // A JSONException is only logged, so construction never throws. The node then has no JSON
        // object.
        try {
            val jsonObject = SCSUtil.mapToSortedJSONObject(node)

            if (jsonObject.length() > 0) {
                jsonNode = jsonObject
            }
        } catch (exception: JSONException) {
            SASLog.logDebug("SASLogSmartNode", "Error while creating the SASLogSmartNode: $exception")
        }
    }

    /**
     * The root key under which this node's object is placed.
     */
    override fun getName(): String = RemoteLogging.JSON_KEY_ROOT_SMART

    override fun getJSONObject(): JSONObject? = jsonNode
}
