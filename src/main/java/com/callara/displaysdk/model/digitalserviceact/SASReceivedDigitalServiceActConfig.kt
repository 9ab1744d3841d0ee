/*
 * The Digital Services Act data received with an ad, with the raw JSON it was read from (passed to
 * the customer feedback "why this ad" page).
 */
package com.callara.displaysdk.model.digitalserviceact

data class SASReceivedDigitalServiceActConfig(
    val behalf: String,
    val paid: String,
    val adRender: SASDigitalServiceActConfigAdRender,
    val pubRender: SASDigitalServiceActConfigPubRender,
    val transparency: List<SASDigitalServiceActConfigTransparency>,
    val rawConfig: String
)
