package com.callara.displaysdk.adadapter

import android.view.View
import com.callara.displaysdk.model.SASNativeAdAssets

/**
 * SASNativeAdAdapter is an interface which represents an adapter for a native ad.
 */
interface SASNativeAdAdapter : SASAdAdapter {
    /**
     * The view presenting the native ad, filled through its view binder.
     */
    val nativeAdView: View

    /**
     * The assets of the loaded native ad.
     */
    val nativeAdAssets: SASNativeAdAssets
}
