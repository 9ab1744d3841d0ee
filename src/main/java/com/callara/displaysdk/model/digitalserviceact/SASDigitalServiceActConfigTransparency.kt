/*
 * One Digital Services Act transparency entry: the domain of the entity that applied user
 * parameters, and the parameters it used.
 */
package com.callara.displaysdk.model.digitalserviceact

import org.json.JSONArray
import org.json.JSONObject

data class SASDigitalServiceActConfigTransparency(
    /** Domain of the entity that applied user parameters. */
    val domain: String,
    /** User parameters used for the platform or sell-side. */
    val dsaParams: List<Int>
) {
  internal fun toJSONObject(): JSONObject =
      JSONObject().put("domain", domain).put("dsaparams", JSONArray(dsaParams))
}
