/*
 * The adapter the ad server names for a direct interstitial. loadAd renders the creative with the
 * renderer the selector picks and wraps it in a view holder; HTML creatives get a close button
 * driven by the ad's duration and close delay, while the video renderers bring their own. show puts
 * the holder in SASInterstitialActivity's map and starts the activity, whose callbacks reach the
 * holder and, through it, the interstitial adapter listener. adStatus goes READY, SHOWING, then
 * NOT_AVAILABLE once closed.
 */
package com.callara.displaysdk.adadapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callara.displaysdk.ad.interstitial.SASInterstitialActivity
import com.callara.displaysdk.ad.interstitial.SASInterstitialViewHolder
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adrenderer.SASAdRenderer
import com.callara.displaysdk.adrenderer.SASAdRendererConfiguration
import com.callara.displaysdk.adrenderer.SASAdRendererSelectorImpl
import com.callara.displaysdk.adrenderer.SASHtmlAdRenderer
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdStatus
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.uicomponent.closebutton.SASCloseController
import com.callara.displaysdk.uicomponent.closebutton.SASCloseControllerImpl
import com.callara.displaysdk.util.SASConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Created by reflection from the ad's adapter class name, hence the public no-argument constructor.
 */
class SASInterstitialAdapterImpl : SASInterstitialAdapter {

    override var interstitialAdapterListener: SASInterstitialAdapter.InterstitialAdapterListener? = null

    override var adStatus: SASAdStatus = SASAdStatus.NOT_AVAILABLE
        private set

    private lateinit var context: Context
    private lateinit var remoteLoggerManager: SASRemoteLoggerManager
    private lateinit var adInfo: SASAdInfo
    private var renderer: SASAdRenderer? = null
    private var viewHolder: InterstitialViewHolder? = null

    // Key of the holder in SASInterstitialActivity's map while the activity has not taken it.
    private var interstitialViewId = 0

    override suspend fun loadAd(
        context: Context,
        ad: SASAd,
        remoteLoggerManager: SASRemoteLoggerManager,
        openMeasurementManager: SCSOpenMeasurementManager,
        customerFeedbackController: SCSCustomerFeedbackController,
        contextInfo: SASContextInfo,
        adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories?
    ) {
        this.context = context
        this.remoteLoggerManager = remoteLoggerManager

        val configuration = SASAdRendererConfiguration(
            isMuteButtonEnabled = true,
            // The interstitial is already full screen.
            isFullscreenButtonEnabled = false,
            // A non-skippable video keeps its close button, locked for the whole video (-100 %).
            closeButtonCountDownDuration = if (ad.skipPolicy == SASAd.Companion.SkipPolicy.NON_SKIPPABLE) {
                -100f
            } else {
                (ad.closeButtonAppearanceDelay ?: 0).toFloat()
            },
            autoCloseWhenVideoEnds = ad.autoCloseWhenVideoEnds ?: false,
            customerFeedbackButtonVisibility = if (SASConfiguration.isCreativeFeedbackButtonDisplayed) {
                SASAdRendererConfiguration.CustomerFeedbackVisibility.ALWAYS
            } else {
                SASAdRendererConfiguration.CustomerFeedbackVisibility.NEVER
            }
        )

        val adRenderer = SASAdRendererSelectorImpl().selectRenderer(
            ad,
            remoteLoggerManager,
            openMeasurementManager,
            customerFeedbackController,
            configuration,
            contextInfo
        ).also { renderer = it }
        val adView = adRenderer.renderAd(context)

        viewHolder = withContext(Dispatchers.Main) {
            // Only HTML creatives need a close button from the adapter.
            val closeController = if (adRenderer is SASHtmlAdRenderer) {
                SASCloseControllerImpl(context, ad.interstitialDuration ?: 0, ad.closeButtonAppearanceDelay ?: 0)
            } else {
                null
            }
            val container = FrameLayout(context).apply {
                addView(adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                closeController?.let {
                    addView(
                        it.closeButtonView,
                        FrameLayout.LayoutParams(it.closeButtonView.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).apply {
                            gravity = Gravity.TOP or Gravity.END
                        }
                    )
                }
            }
            InterstitialViewHolder(container, ad.closeOnClick ?: false, closeController, adRenderer is SASHtmlAdRenderer)
        }

        adInfo = SASAdInfo.createAdInfo(ad)
        adStatus = SASAdStatus.READY
    }

    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
        // Nothing else registers the interstitial as the controller's ad view controller.
        adLifecycleController.setAdViewController(this)
        renderer?.onAdLifecycleConfigured(adLifecycleController)
        viewHolder?.onAdLifecycleConfigured(adLifecycleController)
    }

    override fun show() {
        val holder = viewHolder ?: throw IllegalStateException("No interstitial was loaded")
        // Bundle.getInt returns 0 for a missing id, so ids start at 1.
        interstitialViewId = View.generateViewId()
        SASInterstitialActivity.interstitialViewHolderMap[interstitialViewId] = holder
        val intent = Intent(context, SASInterstitialActivity::class.java)
            .putExtra(SASInterstitialActivity.INTERSTITIAL_VIEW_ID, interstitialViewId)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        adStatus = SASAdStatus.SHOWING
    }

    override fun getAdInfo(): SASAdInfo = adInfo

    override fun onDestroy() {
        renderer?.onDestroy()
        renderer = null
        viewHolder?.closeController?.pauseCountDown()
        SASInterstitialActivity.interstitialViewHolderMap.remove(interstitialViewId)
    }

    /*
        SASAdViewController methods
     */

    override fun onAdClicked() {
        viewHolder?.adWasClicked = true
        interstitialAdapterListener?.onInterstitialAdClicked()
    }

    override fun expandAdView(animate: Boolean) {
        // The interstitial is already full screen.
    }

    override fun closeAdView(animate: Boolean) {
        // Close requests may come from timer threads; the activity is finished on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            viewHolder?.closeInterstitial()
        }
    }

    override fun unloadAd(placeholderView: View?) = closeAdView()

    /**
     * Holds the interstitial view and turns the activity's callbacks into lifecycle and listener calls.
     */
    private inner class InterstitialViewHolder(
        override val interstitialView: View,
        override val shouldCloseOnClick: Boolean,
        val closeController: SASCloseController?,
        private val firesImpression: Boolean
    ) : SASInterstitialViewHolder, SASCloseController.SASCloseControllerListener {

        override var adWasClicked: Boolean = false
        override var interstitialViewHolderListener: SASInterstitialViewHolder.InterstitialViewHolderListener? = null
        private var adLifecycleController: SASAdLifecycleController? = null

        init {
            closeController?.closeControllerListener = this
        }

        override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
            this.adLifecycleController = adLifecycleController
        }

        override fun onInterstitialViewShown() {
            adLifecycleController?.let { lifecycleController ->
                lifecycleController.onAdViewExpanded()
                lifecycleController.setupViewabilityManager(interstitialView)
                lifecycleController.startViewabilityTracking()
                // Video renderers count their own impression.
                if (firesImpression) {
                    lifecycleController.onImpression()
                }
            }
            closeController?.resumeCountDown()
            remoteLoggerManager.logAdShow()
            interstitialAdapterListener?.onInterstitialAdShown()
        }

        override fun onInterstitialViewFailedToShow(exception: Exception) {
            interstitialAdapterListener?.onInterstitialAdFailedToShow(exception)
        }

        override fun onInterstitialViewClosed() {
            closeController?.pauseCountDown()
            adLifecycleController?.stopViewabilityTracking(true)
            adStatus = SASAdStatus.NOT_AVAILABLE
            interstitialAdapterListener?.onInterstitialAdClosed()
        }

        override fun closeInterstitial() {
            interstitialViewHolderListener?.onCloseRequested()
        }

        override fun onCloseRequested() = closeAdView()
    }
}
