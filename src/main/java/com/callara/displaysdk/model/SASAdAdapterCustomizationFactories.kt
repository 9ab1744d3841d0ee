package com.callara.displaysdk.model

import com.callara.displaysdk.ad.nativead.SASNativeAdViewBinder

/**
 * Represents a set of factories used by Ad Adapters to create and customize specific components of ad views.
 *
 * This abstraction allows developers to override the default ad view creation logic and provide custom
 * implementations of the native ad view binders. The factories receive the necessary context (such as
 * [SASNativeAdAssets]) and return the corresponding custom view instance.
 *
 * @property nativeAdViewBinderFactory A factory function that takes [SASNativeAdAssets] and returns
 * a fully configured [SASNativeAdViewBinder] instance. This allows override to customize how native ads are bound and
 * rendered to UI components.
 */
data class SASAdAdapterCustomizationFactories(
    val nativeAdViewBinderFactory: ((/* assets = */ SASNativeAdAssets) -> SASNativeAdViewBinder?)? = null
)
