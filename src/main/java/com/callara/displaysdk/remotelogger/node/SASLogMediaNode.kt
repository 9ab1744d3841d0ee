/*
 * Turns a media description (kind, container, URL, bitrate, size and duration) into a
 * remote-logger node whose JSON object is built once in the constructor. The init block fills a
 * key map, converts it through SCSUtil.mapToSortedJSONObject and keeps the result. getName and
 * getJSONObject then only hand back the fixed name and that stored object, so nothing changes
 * after construction.
 */
package com.callara.displaysdk.remotelogger.node

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.util.SASLog
import org.json.JSONException
import org.json.JSONObject

/**
 * It is used to describe the information about the media that is or was displayed.
 */
class SASLogMediaNode(
    mediaType: MediaType,
    containerType: ContainerType,
    mediaUrl: String,
    bitrate: Long, width: Long, height: Long, duration: Long
) : SCSLogNode() {
    // region properties
    private var jsonNode: JSONObject? = null
    // endregion

    // region Constructor

    /**
     * Contains all information about the media which hit the error.
     *
     * @param mediaType     The type of the media: See [MediaType]
     * @param containerType The type of the container: See [ContainerType]
     * @param mediaUrl      The url of the media which hit the error.
     */
    init {
        // Values are gathered in a map so the conversion call gets every field at once; numbers
        // stay as Long and enums are reduced to their Int codes.
        val nodeMap = HashMap<String, Any>()

        try {
            // Only the enum's Int is written: VPAID inside VAST gives type 1 and container 1,
            // while a creative with no container gives 0 and 0.
            nodeMap[JsonKeys.TYPE] = mediaType.value
            nodeMap[JsonKeys.CONTAINER_TYPE] = containerType.value
            nodeMap[JsonKeys.URL] = mediaUrl
            nodeMap[JsonKeys.BITRATE] = bitrate
            nodeMap[JsonKeys.WIDTH] = width
            nodeMap[JsonKeys.HEIGHT] = height
            nodeMap[JsonKeys.DURATION] = duration
            val jsonObject = SCSUtil.mapToSortedJSONObject(nodeMap)
            // An empty result is not kept, so jsonNode stays null and getJSONObject reports no
            // content rather than an empty object.
            if (jsonObject.length() > 0) {
                jsonNode = jsonObject
            }
        } catch (exception: JSONException) {
            // A JSONException is logged at debug level and swallowed, so construction never fails
            // and the node keeps a null object.
            SASLog.logDebug("SASLogMediaNode", "Error while creating the SASLogMediaNode: $exception")
        }
    }
    // endregion

    // region enums
    /**
     * The value of the media type
     */
    enum class MediaType(val value: Int) {
        /**
         * Used when the failing media is a creative.
         */
        NATIVE(0),

        /**
         * Used when the failing media is a VPAID.
         */
        VPAID(1)
    }

    /**
     * The value of the container type
     */
    enum class ContainerType(val value: Int) {
        /**
         * Used when the failing media is not in a container.
         */
        NONE(0),

        /**
         * Used when the failing media is in a VAST container.
         */
        VAST(1)
    }
    // endregion

    // region overriden methods
    override fun getName(): String {
        return ROOT_NAME
    }

    override fun getJSONObject(): JSONObject? {
        // Returns the object built at construction, or null when building produced nothing or
        // threw.
        return jsonNode
    }
    // endregion

    // region internal class
    private companion object {
        // region constants
        @Deprecated("")
        const val ROOT_NAME = "media"
        // endregion

        // region json keys
        internal object JsonKeys {
            const val TYPE = "type"
            const val CONTAINER_TYPE = "container"
            const val URL = "url"
            const val BITRATE = "bitrate"
            const val WIDTH = "width"
            const val HEIGHT = "height"
            const val DURATION = "duration"
            const val FAILING_MEDIAS = "failingMedias"
            const val PASSBACKS = "passbacks"
        }
    }
}
// endregion
