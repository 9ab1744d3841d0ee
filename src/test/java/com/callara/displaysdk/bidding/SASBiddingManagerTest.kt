/*
 * Loads a bidding response through SASBiddingManager against StandInServer. It checks the price,
 * the ad-call query, and that the response renders only once. loadBiddingResponse idles the main
 * looper until the listener stores a response or a failure. The second test then hands that
 * response to two SASInterstitialManager instances and counts ad calls.
 */
package com.callara.displaysdk.bidding

import android.os.Looper
import com.callara.displaysdk.ad.interstitial.InterstitialListenerRecorder
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.standin.StandInServer
import com.callara.displaysdk.util.SASConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SASBiddingManagerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.clear()
        SASConfiguration.configure(app)
    }

    private fun loadBiddingResponse(): SASBiddingAdResponse {
        // Set by the listener callbacks and read by the polling loop below.
        var response: SASBiddingAdResponse? = null
        var failure: SASException? = null
        val manager = SASBiddingManager(app, SASAdPlacement(104808, 700500, 12167), SASBiddingAdFormatType.INTERSTITIAL, SASBiddingCurrency.EUR)
        manager.biddingManagerListener = object : SASBiddingManager.BiddingManagerListener {
            override fun onBiddingManagerAdLoaded(biddingAdResponse: SASBiddingAdResponse) { response = biddingAdResponse }
            override fun onBiddingManagerAdFailedToLoad(e: SASException) { failure = e }
        }
        manager.loadAd()
        // Up to 300 rounds of 50 ms sleep, about 15 s, idling the main looper each round so
        // callbacks delivered there run.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            response?.let { return it }
            failure?.let { fail("bidding load failed: $it") }
            Thread.sleep(50)
        }
        fail("no bidding response")
        // fail always throws, but Kotlin types it as returning Unit, so this throw satisfies the
        // declared return type.
        throw AssertionError()
    }

    /**
     * Only /ac requests count as ad calls.
     */
    private fun adCalls() = StandInServer.requests().filter { it.getString("path") == "/ac" }

    @Test
    fun biddingLoadSendsTheCurrencyAndReportsThePrice() {
        val response = loadBiddingResponse()

        assertEquals(2.35, response.price.cpm, 0.0)
        assertEquals(SASBiddingCurrency.EUR, response.price.currency)
        assertEquals(SASBiddingAdFormatType.INTERSTITIAL, response.formatType)
        val query = adCalls().single().getString("query")
        // The query is the failure message, so a mismatch shows what was sent; both sib=1 and
        // ccy=EUR must be present.
        assertTrue(query, query.contains("sib=1") && query.contains("ccy=EUR"))
    }

    @Test
    fun aBiddingResponseRendersOnceWithoutANewAdCall() {
        val response = loadBiddingResponse()

        val first = InterstitialListenerRecorder()
        SASInterstitialManager(app, response).apply { interstitialManagerListener = first }.loadAd()
        first.await("loaded")
        assertEquals("5001", first.adInfo?.insertionId)
        // Rendering the bidding response makes no further ad call: the single /ac request is still
        // the bidding one.
        assertEquals(1, adCalls().size)

        val second = InterstitialListenerRecorder()
        SASInterstitialManager(app, response).apply { interstitialManagerListener = second }.loadAd()
        // A second manager given the same response fails with AD_LOADING_ERROR instead of
        // rendering again.
        second.await("failedToLoad")
        assertEquals(SASException.Type.AD_LOADING_ERROR, second.exception?.type)
    }
}
