/*
 * The example app: one Activity that does what an app does with the library and prints every
 * listener callback with its values. ExampleRun starts it under Robolectric and presses through it.
 */
package com.callara.displaysdk.example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.ad.nativead.SASNativeAdView
import com.callara.displaysdk.bidding.SASBiddingAdFormatType
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.bidding.SASBiddingCurrency
import com.callara.displaysdk.bidding.SASBiddingManager
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASNativeAdAssets
import com.callara.displaysdk.util.SASConfiguration

/**
 * An Activity that drives the ad library from the app's side and prints each listener callback
 * with its values to standard output. onCreate must run first: it configures the library and
 * creates the native ad view that loadNativeAd later fills. interstitial, loadNativeAd and
 * runBiddingAuction each attach a logging listener before starting a load. nativeAdLoaded and
 * biddingAdResponse are the only results kept, so a caller polls them to learn when a load has
 * finished.
 */
class ExampleActivity : Activity() {

    /**
     * Set in onCreate, so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var nativeAdView: SASNativeAdView
    /**
     * Set to true by onNativeAdLoaded and never set back to false, so a second load cannot be told
     * apart from the first.
     */
    var nativeAdLoaded = false
    /**
     * Stays null until an auction succeeds; a failed auction only logs and leaves any earlier
     * response in place.
     */
    var biddingAdResponse: SASBiddingAdResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configuration comes before the native view is built, so that the library is ready before
        // any ad object exists.
        SASConfiguration.configure(this)
        log("configured: isConfigured=${SASConfiguration.isConfigured}")
        nativeAdView = SASNativeAdView(this)
        setContentView(LinearLayout(this).apply { addView(nativeAdView) })
    }

    /** An interstitial manager for a placement, or for a bidding response when one is given. */
    fun interstitial(name: String, placement: SASAdPlacement?, response: SASBiddingAdResponse? = null): SASInterstitialManager {
        // With no response, placement must be non-null, or the !! throws a NullPointerException;
        // when a response is given, the placement is ignored.
        val manager = if (response != null) SASInterstitialManager(this, response) else SASInterstitialManager(this, placement!!)
        // The name prefixes every log line, so several managers can share one output and still be
        // told apart.
        manager.interstitialManagerListener = object : SASInterstitialManager.InterstitialManagerListener {
            override fun onInterstitialAdLoaded(adInfo: SASAdInfo) = log("$name onInterstitialAdLoaded $adInfo")
            override fun onInterstitialAdFailedToLoad(exception: SASException) = log("$name onInterstitialAdFailedToLoad ${exception.type}: ${exception.message}")
            override fun onInterstitialAdShown() = log("$name onInterstitialAdShown")
            override fun onInterstitialAdFailedToShow(exception: SASException) = log("$name onInterstitialAdFailedToShow ${exception.type}: ${exception.message}")
            override fun onInterstitialAdClosed() = log("$name onInterstitialAdClosed")
            override fun onInterstitialAdClicked() = log("$name onInterstitialAdClicked")
            override fun onInterstitialAdAudioStart() = log("$name onInterstitialAdAudioStart")
            override fun onInterstitialAdAudioStop() = log("$name onInterstitialAdAudioStop")
        }
        return manager
    }

    fun loadNativeAd(placement: SASAdPlacement) {
        nativeAdView.nativeAdListener = object : SASNativeAdView.NativeAdListener {
            // Returning null supplies no custom binder, so the log line reports the default
            // binder.
            override fun onNativeAdViewBinderRequested(nativeAdAssets: SASNativeAdAssets) =
                null.also { log("native onNativeAdViewBinderRequested $nativeAdAssets (default binder)") }
            override fun onNativeAdLoaded(adInfo: SASAdInfo, nativeAdAssets: SASNativeAdAssets) {
                log("native onNativeAdLoaded $adInfo")
                nativeAdLoaded = true
            }
            override fun onNativeAdFailedToLoad(exception: SASException) = log("native onNativeAdFailedToLoad ${exception.type}: ${exception.message}")
            override fun onNativeAdClicked() = log("native onNativeAdClicked")
            override fun onNativeAdRequestClose() = log("native onNativeAdRequestClose")
        }
        nativeAdView.loadAd(placement)
    }

    fun runBiddingAuction() {
        val manager = SASBiddingManager(this, SASAdPlacement.TEST_PLACEMENT_INAPP_BIDDING_INTERSTITIAL,
            SASBiddingAdFormatType.INTERSTITIAL, SASBiddingCurrency.EUR)
        manager.biddingManagerListener = object : SASBiddingManager.BiddingManagerListener {
            override fun onBiddingManagerAdLoaded(biddingAdResponse: SASBiddingAdResponse) {
                log("bidding onBiddingManagerAdLoaded price=${biddingAdResponse.price}")
                // The qualified this is needed because the parameter shadows the Activity's field.
                this@ExampleActivity.biddingAdResponse = biddingAdResponse
            }
            override fun onBiddingManagerAdFailedToLoad(e: SASException) = log("bidding onBiddingManagerAdFailedToLoad ${e.type}: ${e.message}")
        }
        manager.loadAd()
    }

    /**
     * The "[app]" prefix marks this output apart from the library's own output.
     */
    fun log(message: String) = println("[app] $message")
}
