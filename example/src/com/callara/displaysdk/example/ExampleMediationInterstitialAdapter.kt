/*
 * The example app's own third-party mediation adapter, which the stand-in's mediation response names
 * in mediationAndroidAdapterClassName. It stands for another ad SDK: it "loads" at once and reports
 * what the user does with its ad through the listener.
 */
package com.callara.displaysdk.example

import android.content.Context
import com.callara.displaysdk.mediation.SASMediationInterstitialAdapter

class ExampleMediationInterstitialAdapter : SASMediationInterstitialAdapter {
    private var listener: SASMediationInterstitialAdapter.MediationInterstitialAdapterListener? = null

    override fun getSdkName() = "ExampleMediationSDK"
    override fun getSdkVersion() = "1.0"
    override fun getAdapterVersion() = "1.0"

    override fun loadAd(context: Context, serverSideParametersString: String, clientSideParameters: Map<String, Any>?) {
        println("[third-party] loadAd server=$serverSideParametersString client=$clientSideParameters")
        shown = this
        listener?.onMediationAdLoaded()
    }

    override fun show() {
        println("[third-party] show")
        listener?.onMediationAdShown()
    }

    /** The user taps the third-party ad. */
    fun click() = listener?.onMediationAdClicked()

    /** The user dismisses the third-party ad. */
    fun dismiss() = listener?.onMediationAdDismissed()

    override fun onDestroy() = println("[third-party] onDestroy")
    override fun getAdapterListener() = listener
    override fun setAdapterListener(mediationInterstitialAdapterListener: SASMediationInterstitialAdapter.MediationInterstitialAdapterListener?) {
        listener = mediationInterstitialAdapterListener
    }

    companion object {
        var shown: ExampleMediationInterstitialAdapter? = null
    }
}
