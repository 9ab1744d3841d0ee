/*
 * The Digital Services Act settings an application declares, posted with every ad call under
 * "dsa" in the OpenRTB form (dsarequired, pubrender, datatopub, transparency).
 */
package com.callara.displaysdk.model.digitalserviceact

import org.json.JSONArray
import org.json.JSONObject

/**
 * Class that holds the Digital Services Act configuration of the application.
 */
class SASDigitalServiceActConfig(
    /** Whether DSA information is required in the ad response. */
    val dsaRequired: DsaRequired,
    /** Whether the publisher renders the DSA information. */
    val pubRender: SASDigitalServiceActConfigPubRender,
    /** Whether the DSA information should be made available to the publisher. */
    val dataToPub: DataToPub,
    /** Transparency entries of the publisher's side, if any. */
    val transparency: List<SASDigitalServiceActConfigTransparency>? = null
) {

  enum class DsaRequired(val value: Int) {
    NOT_REQUIRED(0), SUPPORTED(1), REQUIRED(2), REQUIRED_ONLINE_PLATFORM(3)
  }

  enum class DataToPub(val value: Int) {
    DO_NOT_SEND(0), OPTIONAL(1), SEND(2)
  }

  internal fun toJSONObject(): JSONObject {
    val jsonObject = JSONObject()
        .put("dsarequired", dsaRequired.value)
        .put("pubrender", pubRender.value)
        .put("datatopub", dataToPub.value)
    transparency?.takeIf { it.isNotEmpty() }?.let { list ->
      jsonObject.put("transparency", JSONArray(list.map { it.toJSONObject() }))
    }
    return jsonObject
  }
}
