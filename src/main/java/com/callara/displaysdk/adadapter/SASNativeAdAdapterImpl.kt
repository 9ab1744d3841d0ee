/*
 * Renders a native ad: builds its assets, asks the customization factory for a view binder (or
 * uses the default medium binder), downloads the icon and cover images, and fills the bound views
 * on the main thread, with the customer feedback button in its container. Once the lifecycle
 * controller is configured, a click on the view or its call to action goes to the controller, and
 * the first viewable status counts the impression.
 */
package com.callara.displaysdk.adadapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.callara.displaysdk.ad.nativead.SASNativeAdViewBinder
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.model.SASNativeAd
import com.callara.displaysdk.model.SASNativeAdAssets
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.util.SASLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * The ad server names this class in androidAdapterClassName for a native ad; the adapter selector
 * creates it through its no-argument constructor.
 */
class SASNativeAdAdapterImpl : SASNativeAdAdapter {

    override lateinit var nativeAdView: View
        private set
    override lateinit var nativeAdAssets: SASNativeAdAssets
        private set
    private lateinit var adInfo: SASAdInfo
    private var callToActionView: View? = null
    private var openMeasurementSession: SCSOpenMeasurementManager.AdViewSession? = null
    private var customerFeedbackController: SCSCustomerFeedbackController? = null
    private var impressionReported = false

    override suspend fun loadAd(context: Context, ad: SASAd, remoteLoggerManager: SASRemoteLoggerManager, openMeasurementManager: SCSOpenMeasurementManager,
                                customerFeedbackController: SCSCustomerFeedbackController, contextInfo: SASContextInfo,
                                adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories?) {
        // Throws SASInvalidAdException for another format, so the selector tries the next ad.
        val nativeAd = SASNativeAd.createNativeAd(ad)
        val assets = nativeAd.getNativeAdAssets()
        // An image that cannot be downloaded leaves its container empty.
        val iconBitmap = assets.iconImage?.let { downloadBitmap(it.url) }
        val coverBitmap = assets.mainView?.let { downloadBitmap(it.url) }

        withContext(Dispatchers.Main) {
            // The app's binder comes first; a null one means the default binder.
            val binder = adAdapterCustomizationFactories?.nativeAdViewBinderFactory?.invoke(assets)
                ?: SASNativeAdViewBinder.Builder.getMediumNativeAdViewBinder(context, assets)
            val layout = binder.getLayout(context)

            fun setText(id: Int?, text: String?) {
                if (id != null && text != null) layout.findViewById<TextView>(id).text = text
            }
            setText(binder.titleTextViewId, assets.title)
            setText(binder.bodyTextViewId, assets.body)
            setText(binder.callToActionButtonId, assets.callToAction)
            setText(binder.advertiserTextViewId, assets.advertiser)
            callToActionView = binder.callToActionButtonId?.let { layout.findViewById<Button>(it) }
            if (binder.ratingBarId != null && assets.rating != null) {
                layout.findViewById<RatingBar>(binder.ratingBarId).rating = assets.rating.toFloat()
            }

            fun addImage(containerId: Int?, asset: SASNativeAdAssets.ViewAsset?, bitmap: Bitmap?) {
                if (containerId == null || asset == null) return
                val imageView = asset.view ?: ImageView(context).apply {
                    adjustViewBounds = true
                    bitmap?.let { setImageBitmap(it) }
                }
                layout.findViewById<ViewGroup>(containerId).addView(imageView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            addImage(binder.iconContainerViewGroupId, assets.iconImage, iconBitmap)
            addImage(binder.mainViewContainerViewGroupId, assets.mainView, coverBitmap)

            binder.customerFeedbackContainerViewId?.let {
                layout.findViewById<ViewGroup>(it).addView(customerFeedbackController.customerFeedbackButtonView)
            }
            this@SASNativeAdAdapterImpl.customerFeedbackController = customerFeedbackController

            openMeasurementSession = openMeasurementManager.startSession(layout, nativeAd.adVerifications, false,
                ad.isImpressionPixelInAdMarkup ?: false, remoteLoggerManager)
            openMeasurementSession?.onAdLoaded()

            nativeAdView = layout
        }
        nativeAdAssets = assets
        adInfo = SASAdInfo.createAdInfo(ad)
    }

    private suspend fun downloadBitmap(url: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            SCSUtil.getSharedOkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                response.body?.takeIf { response.isSuccessful }?.byteStream()?.let { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
            SASLog.logWarning("[CALLARA] Warning: Cannot load native ad image '$url': $e")
            null
        }
    }

    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
        // The controller opens the click-through (the ad's clickUrl) and fires the click pixels.
        val onClickListener = View.OnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                adLifecycleController.onAdClicked()
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            nativeAdView.setOnClickListener(onClickListener)
            callToActionView?.setOnClickListener(onClickListener)
        }
        adLifecycleController.viewabilityChangedListeners = adLifecycleController.viewabilityChangedListeners + { status ->
            if (!impressionReported && status.isViewable && status.percentage > 0) {
                impressionReported = true
                adLifecycleController.onImpression()
                CoroutineScope(Dispatchers.Main).launch { openMeasurementSession?.onImpression() }
            }
        }
        // A feedback that asks to close the ad unloads it, leaving the feedback placeholder.
        customerFeedbackController?.customerFeedbackControllerListener = object : SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener {
            override fun onCustomerFeedbackDialogShow() {}

            override fun onCustomerFeedbackDialogDismissed(shouldCloseAd: Boolean) {
                if (shouldCloseAd) adLifecycleController.unloadAd(customerFeedbackController?.placeholderView)
            }
        }
    }

    override fun onDestroy() {
        openMeasurementSession?.stopSession()
        openMeasurementSession = null
    }

    override fun getAdInfo(): SASAdInfo = adInfo
}
