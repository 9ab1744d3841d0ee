/*
 * Renders an HTML (MRAID) ad in a web view. renderAd loads the processed markup, which carries the
 * MRAID bridge and Open Measurement tags, waits for the page to finish, then pushes the MRAID
 * environment, sizes, positions and orientation and notifies the bridge that it is ready. mraid:
 * URLs are MRAID commands; any other navigation from the page is a click. The lifecycle controller
 * reaches the MRAID controller through onAdLifecycleConfigured.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adrenderer.util.SASAdMarkupProcessorImpl
import com.callara.displaysdk.adrenderer.util.SASMraidControllerImpl
import com.callara.displaysdk.adrenderer.util.SASWebViewHandler
import com.callara.displaysdk.adrenderer.util.SASWebViewHandlerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.coresdkdisplay.util.SCSHtmlUtil
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.model.SASHtmlAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.util.SASConstants
import com.callara.displaysdk.util.SASDisplayUtils
import com.callara.displaysdk.util.extension.getRectRelativeToOtherView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renderer for [SASHtmlAd].
 *
 * @param htmlAd the [SASHtmlAd] to render
 * @param remoteLoggerManager the remote log manager
 * @param openMeasurementManager the open measurement manager
 * @param customerFeedbackController the customer feedback manager
 * @param configuration the view configuration
 * @param contextInfo the context information sent to the MRAID environment
 */
internal class SASHtmlAdRenderer(
    private val htmlAd: SASHtmlAd,
    private val remoteLoggerManager: SASRemoteLoggerManager,
    private val openMeasurementManager: SCSOpenMeasurementManager,
    private val customerFeedbackController: SCSCustomerFeedbackController?,
    private val configuration: SASAdRendererConfiguration,
    private val contextInfo: SASContextInfo
) : SASAdRenderer, SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener {

    private var webViewHandler: SASWebViewHandler? = null
    private var mraidController: SASMraidControllerImpl? = null
    private var adLifecycleController: SASAdLifecycleController? = null
    private var impressionIsCounted = false

    private val isInterstitial = htmlAd.formatType == SASAdFormatType.INTERSTITIAL

    override val supportsMute: Boolean = false

    override suspend fun renderAd(context: Context): View = withContext(Dispatchers.Main) {
        if (webViewHandler != null) {
            throw Exception("SASHtmlAdRenderer is not designed to support more than one rendering")
        }
        // A handler serves one load, so it is created here for this single rendering.
        val handler = SASWebViewHandlerImpl(context, this@SASHtmlAdRenderer::processUrl).also { webViewHandler = it }
        val mraid = SASMraidControllerImpl(handler, this@SASHtmlAdRenderer).also { mraidController = it }

        val adMarkup = htmlAd.htmlContent?.takeUnless { it.isBlank() }
            ?: SCSHtmlUtil.injectJavascriptTagUrl("", htmlAd.scriptUrl ?: "", false)
        handler.loadDataWithBaseUrl(
            handler.defaultWebViewBaseUrl,
            SASAdMarkupProcessorImpl(adMarkup, htmlAd.trackingScript).processedAdMarkup
        )

        mraid.setMraidEnv(
            contextInfo.libraryInfo.version,
            contextInfo.appUtil.packageName,
            contextInfo.identity.advertisingId ?: "",
            contextInfo.identity.isTrackingLimited,
            false
        )
        mraid.setPlacementType(
            if (isInterstitial) SASConstants.Mraid.PlacementType.INTERSTITIAL else SASConstants.Mraid.PlacementType.INLINE
        )
        SASDisplayUtils.getScreenBounds(context, true, true).also { mraid.setScreenSize(it.width(), it.height()) }
        SASDisplayUtils.getScreenBounds(context, false, true).also { mraid.setMaxSize(it.width(), it.height()) }
        mraid.setCurrentAppOrientation(orientationOf(context.resources.configuration.orientation), false)

        // Positions are only known once the web view is laid out in its window.
        var defaultPositionSet = false
        handler.webView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            val density = view.resources.displayMetrics.density
            val rect = view.getRectRelativeToOtherView(view.rootView).map { (it / density).toInt() }
            if (!defaultPositionSet) {
                defaultPositionSet = true
                mraid.setDefaultPosition(rect[0], rect[1], rect[2], rect[3])
            }
            mraid.setCurrentPosition(rect[0], rect[1], rect[2], rect[3])
        }
        mraid.notifyMraidReady()

        openMeasurementManager.startSession(
            handler.webView,
            htmlAd.adVerifications,
            false,
            htmlAd.isImpressionPixelInAdMarkup == true,
            remoteLoggerManager
        )?.onAdLoaded()

        FrameLayout(context).apply {
            addView(handler.webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            customerFeedbackController?.let { feedbackController ->
                feedbackController.customerFeedbackControllerListener = this@SASHtmlAdRenderer
                addView(
                    feedbackController.customerFeedbackButtonView,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START)
                )
                when (configuration.customerFeedbackButtonVisibility) {
                    SASAdRendererConfiguration.CustomerFeedbackVisibility.ALWAYS -> feedbackController.showCustomerFeedbackButton()
                    SASAdRendererConfiguration.CustomerFeedbackVisibility.NEVER -> feedbackController.hideCustomerFeedbackButton()
                }
            }
        }
    }

    /**
     * mraid: URLs are MRAID commands; any other navigation is a click and never loads in the web view.
     */
    private fun processUrl(url: String): Boolean {
        if (mraidController?.processMraidCommand(url) == true) {
            return true
        }
        adLifecycleController?.let { lifecycleController ->
            CoroutineScope(Dispatchers.Main).launch {
                lifecycleController.onAdClicked(url)
            }
        }
        return true
    }

    private fun orientationOf(orientation: Int) =
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) SASConstants.Mraid.Orientation.LANDSCAPE else SASConstants.Mraid.Orientation.PORTRAIT

    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
        this.adLifecycleController = adLifecycleController
        mraidController?.onAdLifecycleConfigured(adLifecycleController)
        adLifecycleController.viewabilityChangedListeners = adLifecycleController.viewabilityChangedListeners + ::onViewabilityStatusChanged
        adLifecycleController.orientationChangedListener = { orientation, isLocked ->
            mraidController?.setCurrentAppOrientation(orientationOf(orientation), isLocked)
        }
    }

    private fun onViewabilityStatusChanged(viewabilityStatus: SCSViewabilityStatus) {
        mraidController?.viewabilityUpdated(viewabilityStatus)
        // The Open Measurement impression is counted the first time the ad is viewable.
        if (viewabilityStatus.isViewable && !impressionIsCounted) {
            impressionIsCounted = true
            webViewHandler?.let { openMeasurementManager.getSession(it.webView)?.onImpression() }
        }
    }

    override fun setMuted(isMuted: Boolean, trackEvents: Boolean) {
        // HTML ads expose no mute control.
    }

    override fun onDestroy() {
        webViewHandler?.let { handler ->
            mraidController?.notifyCloseEvent()
            openMeasurementManager.getSession(handler.webView)?.stopSession()
            CoroutineScope(Dispatchers.Main).launch {
                handler.onDestroy()
            }
        }
        webViewHandler = null
        adLifecycleController = null
    }

    override fun onCustomerFeedbackDialogShow() {
    }

    override fun onCustomerFeedbackDialogDismissed(shouldCloseAd: Boolean) {
        if (shouldCloseAd) {
            adLifecycleController?.unloadAd(customerFeedbackController?.placeholderView)
        }
    }
}
