/*
 * Checks that an interstitial loaded through SASInterstitialManager runs through a third-party
 * mediation adapter handed in by the app, and that a no-fill from that adapter leads to a direct
 * ad. TestMediationInterstitialAdapter answers loadAd from its server-side parameter string and
 * stores itself in a companion field, so the test can reach the instance that was loaded and fire
 * its listener callbacks. Each test waits on InterstitialListenerRecorder events in the order the
 * ad lifecycle produces them. Tracking pixels are checked against the StandInServer request log,
 * which setUp empties before every test.
 */
package com.callara.displaysdk.mediation

import android.content.Context
import com.callara.displaysdk.ad.interstitial.InterstitialListenerRecorder
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdStatus
import com.callara.displaysdk.standin.StandInServer
import com.callara.displaysdk.util.SASConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A third-party adapter as an app hands it in: it fills when its server-side parameters say "fill". */
class TestMediationInterstitialAdapter : SASMediationInterstitialAdapter {
    /**
     * Stays null until the SDK calls setAdapterListener, so calls made through it before then do
     * nothing.
     */
    private var listener: SASMediationInterstitialAdapter.MediationInterstitialAdapterListener? = null
    var clientSideParameters: Map<String, Any>? = null

    override fun getSdkName() = "TestMediationSDK"
    override fun getSdkVersion() = "1.0"
    override fun getAdapterVersion() = "1.0"

    override fun loadAd(context: Context, serverSideParametersString: String, clientSideParameters: Map<String, Any>?) {
        // This is a companion field shared by every instance and test, so it always holds the
        // adapter that most recently received loadAd.
        last = this
        this.clientSideParameters = clientSideParameters
        // Only the exact string "fill" reports a load; any other string reports a failure whose
        // message includes that string.
        if (serverSideParametersString == "fill") listener?.onMediationAdLoaded()
        else listener?.onMediationAdFailedToLoad("no ad for $serverSideParametersString", true)
    }

    override fun show() { listener?.onMediationAdShown() }
    override fun onDestroy() {}
    override fun getAdapterListener() = listener
    override fun setAdapterListener(mediationInterstitialAdapterListener: SASMediationInterstitialAdapter.MediationInterstitialAdapterListener?) {
        listener = mediationInterstitialAdapterListener
    }

    companion object {
        /**
         * The test reads this after a load to get at the instance the SDK loaded, which it cannot
         * reach any other way.
         */
        var last: TestMediationInterstitialAdapter? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class SASMediationInterstitialAdapterWrapperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val listener = InterstitialListenerRecorder()

    @Before
    fun setUp() {
        // start returns at once if port 443 already accepts connections, so calling it before
        // every test starts the process at most once per JVM.
        StandInServer.start()
        // Empties the request log so pixel waits can only match requests made by this test.
        StandInServer.clear()
        SASConfiguration.configure(app)
    }

    @Test
    fun loadsAndShowsThroughTheThirdPartyAdapter() {
        // The test expects the adapter to receive exactly this map in loadAd.
        val placement = SASAdPlacement(104808, 700101, 12167).apply { mediationClientSideParameters = mapOf("app" to "value") }
        val manager = SASInterstitialManager(app, placement)
        manager.interstitialManagerListener = listener
        manager.loadAd()
        listener.await("loaded")
        assertEquals("TestMediationSDK", listener.adInfo?.mediationSdkName)
        assertEquals("7101", listener.adInfo?.insertionId)
        // The !! relies on loadAd having run on this adapter during the load above.
        val thirdParty = TestMediationInterstitialAdapter.last!!
        assertEquals(mapOf("app" to "value"), thirdParty.clientSideParameters)

        manager.show()
        listener.await("shown")
        // Runs the main looper and polls the log until /pixel/h7-mediation-impression appears,
        // failing after 200 polls of at least 50 ms each.
        StandInServer.pixel("h7-mediation-impression")
        // The click and the dismissal are fired straight on the listener the SDK installed, which
        // is how a third-party SDK would report them.
        thirdParty.getAdapterListener()!!.onMediationAdClicked()
        listener.await("clicked")
        StandInServer.pixel("h7-mediation-click")
        thirdParty.getAdapterListener()!!.onMediationAdDismissed()
        listener.await("closed")
        // After the ad is closed, the manager reports that no ad is available, so another load is
        // needed before the next show.
        assertEquals(SASAdStatus.NOT_AVAILABLE, manager.adStatus)
    }

    @Test
    fun noFillFallsThroughToTheDirectAd() {
        val manager = SASInterstitialManager(app, SASAdPlacement(104808, 700102, 12167))
        manager.interstitialManagerListener = listener
        manager.loadAd()
        listener.await("loaded")
        // The test expects a different insertion id here and no mediation SDK name, showing the ad
        // that was delivered is not the mediated one.
        assertEquals("7202", listener.adInfo?.insertionId)
        assertNull(listener.adInfo?.mediationSdkName)
    }
}
