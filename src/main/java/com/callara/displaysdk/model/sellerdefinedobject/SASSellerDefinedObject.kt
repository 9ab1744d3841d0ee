/*
 * Serializes a seller defined object and its segments into org.json objects, leaving out blank or
 * absent fields. The outer toJSONObject hands each segment to Segment.toJSONObject, keeps only the
 * non-null results, and writes them under "segment" only if at least one remains. Both methods
 * return null instead of an empty object when nothing is set, or when org.json throws.
 */
package com.callara.displaysdk.model.sellerdefinedobject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A seller defined object, made of an id, a name and a list of segments.
 */
sealed class SASSellerDefinedObject(
    /**
     * Unique identifier for the object, function, etc.
     */
    val id: String?,
    /**
     * Human-readable name.
     */
    val name: String?,
    /**
     * List of segments.
     */
    val segments: List<Segment>?,
) {
    // Generate JSON Object from [SASSellerDefinedObject]
    fun toJSONObject(): JSONObject? {
        // Blank strings count as absent, so an object with id "  ", a null name and an empty
        // segment list yields null.
        if (id.isNullOrBlank() && name.isNullOrBlank() && segments.isNullOrEmpty()) return null
        return try {
            val jsonObject = JSONObject()
            if (!id.isNullOrBlank()) {
                jsonObject.put("id", id)
            }
            if (!name.isNullOrBlank()) {
                jsonObject.put("name", name)
            }
            if (!segments.isNullOrEmpty()) {
                val jsonArray = JSONArray()
                for (segment in segments) {
                    val segmentJsonObject = segment.toJSONObject()
                    if (segmentJsonObject != null) jsonArray.put(segmentJsonObject)
                }
                // If every segment was blank, for example two segments with all-null fields, the
                // array stays empty and no "segment" key is written.
                if (jsonArray.length() > 0) jsonObject.put("segment", jsonArray)
            }
            jsonObject
        } catch (e: JSONException) {
            null
        }
    }

    data class Segment(
        /**Unique segment id. */
        val id: String?,
        /** Human-readable name. */
        val name: String?,
        /** Value for the segment. */
        val value: String?,
    ) {
        // Generate JSON Object from [Segment]
        fun toJSONObject(): JSONObject? {
            // Returning null here lets the parent drop this segment from its array.
            if (id.isNullOrBlank() && name.isNullOrBlank() && value.isNullOrBlank()) return null
            return try {
                val jsonObject = JSONObject()
                if (!id.isNullOrBlank()) {
                    jsonObject.put("id", id)
                }
                if (!name.isNullOrBlank()) {
                    jsonObject.put("name", name)
                }
                if (!value.isNullOrBlank()) {
                    jsonObject.put("value", value)
                }
                jsonObject
            } catch (e: JSONException) {
                null
            }
        }
    }
}
