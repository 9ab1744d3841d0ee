/*
 * The assets of a native ad as handed to the application and to the view binders: texts, rating,
 * and the icon and main (cover) visuals as ViewAssets.
 */
package com.callara.displaysdk.model

import android.view.View

/**
 * A class that contains all the assets of a native ad, in a generic form.
 *
 * @property iconImage The icon image, if any.
 * @property mainView The main visual (cover image), if any.
 */
data class SASNativeAdAssets(
    val title: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val rating: Double?,
    val iconImage: ViewAsset?,
    val mainView: ViewAsset?
) {
    /**
     * A visual asset: a ready view when the ad provides one, otherwise an image URL and its size.
     */
    data class ViewAsset(
        val view: View?,
        val url: String,
        val width: Int?,
        val height: Int?
    )
}
