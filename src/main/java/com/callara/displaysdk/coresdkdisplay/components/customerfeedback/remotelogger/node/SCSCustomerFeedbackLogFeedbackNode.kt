/*
 * Builds, once at construction, the JSON payload of a single feedback log node that holds the
 * feedback id and message. The node's name is fixed, and its JSON is returned exactly as it was
 * built.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.node

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog
import org.json.JSONException
import org.json.JSONObject

class SCSCustomerFeedbackLogFeedbackNode(private val id: Int, private val message: String) : SCSLogNode() {
    private var jsonNode: JSONObject? = null

    init {
        val node: MutableMap<String, Any> = LinkedHashMap()

        node[ID_KEY] = id
        node[MESSAGE_KEY] = message

        try {
            val nodeAsJson = SCSUtil.mapToSortedJSONObject(node)

            // jsonNode stays null if the built object is empty or building it threw, and
            // getJSONObject then returns null.
            if (nodeAsJson.length() > 0) {
                jsonNode = nodeAsJson
            }
        } catch (e: JSONException) {
            // Not expected: the map only holds a number and a string.
            SCSLog.getSharedInstance().logDebug(TAG, "Error while creating the $TAG")
        }
    }

    override fun getName(): String = NAME

    override fun getJSONObject(): JSONObject? = jsonNode

    private companion object {
        const val ID_KEY = "id"
        const val MESSAGE_KEY = "message"
        const val NAME = "feedback"
        const val TAG = "SCSCustomerFeedbackLogFeedbackNode"
    }
}
