/*
 * The SDK-side adapter the ad server names for a mediation interstitial entry. It creates the
 * third-party SASMediationInterstitialAdapter the entry names, listens to it, and suspends loadAd
 * until it reports loaded, no fill or an error. show asks the third party to present its ad; its
 * shown, clicked and dismissed reports go through the lifecycle controller to the interstitial
 * adapter listener.
 */
package com.callara.displaysdk.mediation

import android.content.Context
import android.view.View
import com.callara.displaysdk.adadapter.SASInterstitialAdapter
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.exception.SASMediationErrorException
import com.callara.displaysdk.exception.SASMediationNoFillException
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdStatus
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Created by reflection from the entry's adapter class name, hence the public no-argument constructor.
 */
class SASMediationInterstitialAdapterWrapper : SASInterstitialAdapter,
    SASMediationInterstitialAdapter.MediationInterstitialAdapterListener {

    override var interstitialAdapterListener: SASInterstitialAdapter.InterstitialAdapterListener? = null

    override var adStatus: SASAdStatus = SASAdStatus.NOT_AVAILABLE
        private set

    private var mediationAdapter: SASMediationInterstitialAdapter? = null
    private var remoteLoggerManager: SASRemoteLoggerManager? = null
    private var adLifecycleController: SASAdLifecycleController? = null
    private lateinit var adInfo: SASAdInfo

    // Completed by the third party's load-phase callbacks.
    private val loadResult = CompletableDeferred<Unit>()

    override suspend fun loadAd(
        context: Context,
        ad: SASAd,
        remoteLoggerManager: SASRemoteLoggerManager,
        openMeasurementManager: SCSOpenMeasurementManager,
        customerFeedbackController: SCSCustomerFeedbackController,
        contextInfo: SASContextInfo,
        adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories?
    ) {
        this.remoteLoggerManager = remoteLoggerManager
        val className = ad.mediationAdapterClassName ?: ""
        val adapter = try {
            Class.forName(className).getDeclaredConstructor().newInstance() as SASMediationInterstitialAdapter
        } catch (e: Exception) {
            throw SASMediationErrorException("The mediation adapter class '$className' can not be used: $e")
        }
        mediationAdapter = adapter
        // The listener is set before loadAd, as the mediation interface expects.
        adapter.setAdapterListener(this)
        remoteLoggerManager.setCurrentMediationParameters(
            SASRemoteLoggerManager.MediationParameters(adapter.getSdkName(), adapter.getSdkVersion(), adapter.getAdapterVersion(), className)
        )

        // Third-party SDKs usually expect to be called on the main thread.
        withContext(Dispatchers.Main) {
            adapter.loadAd(context, ad.mediationServerSideParametersString ?: "", ad.mediationClientSideParameters)
        }
        loadResult.await()

        adInfo = SASAdInfo.createAdInfo(ad, ad.mediationSdkName)
        adStatus = SASAdStatus.READY
    }

    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
        this.adLifecycleController = adLifecycleController
        adLifecycleController.setAdViewController(this)
    }

    override fun show() {
        mediationAdapter?.show()
        adStatus = SASAdStatus.SHOWING
    }

    override fun getAdInfo(): SASAdInfo = adInfo

    override fun onDestroy() {
        mediationAdapter?.onDestroy()
        mediationAdapter?.setAdapterListener(null)
        mediationAdapter = null
    }

    /*
        SASAdViewController methods: the third party presents the ad, so only clicks are relayed.
     */

    override fun onAdClicked() {
        interstitialAdapterListener?.onInterstitialAdClicked()
    }

    override fun expandAdView(animate: Boolean) {
    }

    override fun closeAdView(animate: Boolean) {
    }

    override fun unloadAd(placeholderView: View?) {
    }

    /*
        MediationInterstitialAdapterListener methods
     */

    override fun onMediationAdLoaded() {
        loadResult.complete(Unit)
    }

    override fun onMediationAdFailedToLoad(errorMessage: String?, isNoFill: Boolean) {
        val message = "Mediation adapter failed to load: ${errorMessage ?: "unknown error"}"
        loadResult.completeExceptionally(
            if (isNoFill) SASMediationNoFillException(message) else SASMediationErrorException(message)
        )
    }

    override fun onMediationAdFailedToShow(errorMessage: String?) {
        interstitialAdapterListener?.onInterstitialAdFailedToShow(Exception(errorMessage))
    }

    override fun onMediationAdClicked() {
        // Fires the click pixels and logs the click, then comes back through onAdClicked.
        adLifecycleController?.trackClick()
    }

    override fun onMediationAdShown() {
        adLifecycleController?.onImpression()
        remoteLoggerManager?.logAdShow()
        interstitialAdapterListener?.onInterstitialAdShown()
    }

    override fun onMediationAdDismissed() {
        adStatus = SASAdStatus.NOT_AVAILABLE
        interstitialAdapterListener?.onInterstitialAdClosed()
    }
}
