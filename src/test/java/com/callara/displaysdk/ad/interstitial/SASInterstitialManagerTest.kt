/*
 * Drives SASInterstitialManager under Robolectric through three cases. The first loads, shows,
 * clicks and closes an HTML interstitial. The second does the same for a VPAID interstitial whose
 * player events are simulated as page navigations. The third calls show with nothing loaded.
 * InterstitialListenerRecorder turns each listener callback into a string, and its await method
 * polls the main looper until a wanted string appears. The manager's show only starts an intent,
 * so each test builds SASInterstitialActivity itself from shadowOf(app).nextStartedActivity. Every
 * test needs StandInServer started and cleared, and SASConfiguration configured, before any
 * manager exists.
 */
package com.callara.displaysdk.ad.interstitial

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.callara.displaysdk.R
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdStatus
import com.callara.displaysdk.standin.StandInServer
import com.callara.displaysdk.standin.StandInShadowWebView
import com.callara.displaysdk.uicomponent.closebutton.SASCloseButtonView
import com.callara.displaysdk.util.SASConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Records the listener calls of a [SASInterstitialManager] and waits for them. */
class InterstitialListenerRecorder : SASInterstitialManager.InterstitialManagerListener {
    /**
     * Callback names in arrival order. Tests check only whether a name is present, never its
     * position.
     */
    val events = mutableListOf<String>()
    var adInfo: SASAdInfo? = null
    /**
     * Shared by both failure callbacks, so it holds whichever failure came last.
     */
    var exception: SASException? = null

    override fun onInterstitialAdLoaded(adInfo: SASAdInfo) { this.adInfo = adInfo; events += "loaded" }
    override fun onInterstitialAdFailedToLoad(exception: SASException) { this.exception = exception; events += "failedToLoad" }
    override fun onInterstitialAdShown() { events += "shown" }
    override fun onInterstitialAdFailedToShow(exception: SASException) { this.exception = exception; events += "failedToShow" }
    override fun onInterstitialAdClosed() { events += "closed" }
    override fun onInterstitialAdClicked() { events += "clicked" }

    /**
     * Makes up to 300 rounds with a 50 ms sleep each, about 15 s plus looper time. Idling the main
     * looper before each check lets posted callbacks run. On timeout the failure message lists the
     * recorded events and the last exception.
     */
    fun await(event: String) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (event in events) return
            Thread.sleep(50)
        }
        fail("no $event; got $events, exception $exception")
    }
}

@RunWith(RobolectricTestRunner::class)
class SASInterstitialManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh recorder with no events.
     */
    private val listener = InterstitialListenerRecorder()

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.clear()
        SASConfiguration.configure(app)
    }

    @Test
    fun anInterstitialActivityWithNoAdToShowFinishes() {
        // No interstitial view is registered under this id, so the activity finishes during setup.
        val intent = Intent(app, SASInterstitialActivity::class.java).putExtra(SASInterstitialActivity.INTERSTITIAL_VIEW_ID, 404)
        assertTrue(Robolectric.buildActivity(SASInterstitialActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun loadsShowsClicksAndClosesAnHtmlInterstitial() {
        val manager = SASInterstitialManager(app, SASAdPlacement(104808, 700100, 12167))
        manager.interstitialManagerListener = listener
        manager.loadAd()
        listener.await("loaded")
        assertEquals("7001", listener.adInfo?.insertionId)
        assertEquals(SASAdStatus.READY, manager.adStatus)
        StandInServer.pixel("h7-loaded")

        manager.show()
        // The activity is built from the intent the manager started; "shown" is awaited only after
        // setup.
        val activity = Robolectric.buildActivity(SASInterstitialActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        listener.await("shown")
        assertEquals(SASAdStatus.SHOWING, manager.adStatus)
        val webView = find(WebView::class.java, activity.get().window.decorView)
        assertNotNull(webView)
        // The click target is the clickable_area child inside SASCloseButtonView, not the button
        // view itself.
        val closeButton = find(SASCloseButtonView::class.java, activity.get().window.decorView)!!.findViewById<View>(R.id.clickable_area)
        StandInServer.pixel("h7-impression")

        // Clicks are refused for 300 ms after the interstitial is expanded.
        Thread.sleep(400)
        StandInShadowWebView.navigate(webView!!, "https://advertiser.example/h7-landing")
        listener.await("clicked")
        StandInServer.pixel("h7-click")
        assertEquals("https://advertiser.example/h7-landing", shadowOf(app).nextStartedActivity.data.toString())

        // The click makes the activity finish. The test then drives it to destroy, and only after
        // that is "closed" awaited and the status checked to be back at NOT_AVAILABLE.
        closeButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.get().isFinishing)
        activity.pause().stop().destroy()
        listener.await("closed")
        assertEquals(SASAdStatus.NOT_AVAILABLE, manager.adStatus)
    }

    @Test
    fun playsAVpaidInterstitialFromItsPlayerPageEvents() {
        val manager = SASInterstitialManager(app, SASAdPlacement(104808, 977590, 12167, "vpaid"))
        manager.interstitialManagerListener = listener
        manager.loadAd()
        // Robolectric runs no script: the player page's navigations are handed to the renderer's WebView.
        var player: WebView? = null
        // Waits up to 200 rounds of 50 ms for the WebView that last loaded a URL and whose last
        // evaluated script starts with "loadPlayer". If none is found, player stays null and
        // page() throws on player!!.
        for (attempt in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            player = StandInShadowWebView.lastUrlLoader()?.takeIf { shadowOf(it).lastEvaluatedJavascript?.startsWith("loadPlayer") == true }
            if (player != null) break
            Thread.sleep(50)
        }
        fun page(event: String) {
            shadowOf(Looper.getMainLooper()).idle()
            StandInShadowWebView.navigate(player!!, "sasvpaid://$event")
        }
        page("AdLoaded")
        page("AdDurationChange?code=5")
        // "loaded" is awaited only after both AdLoaded and the duration change have been sent.
        listener.await("loaded")
        manager.show()
        val activity = Robolectric.buildActivity(SASInterstitialActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        listener.await("shown")

        page("AdImpression")
        StandInServer.pixel("vpaid-impression")
        page("AdVideoStart")
        page("AdVideoFirstQuartile")
        StandInServer.pixel("vpaid-firstQuartile")
        Thread.sleep(400) // clicks count 300 ms after the expand
        page("AdClickThru")
        listener.await("clicked")
        StandInServer.pixel("vpaid-click")
        // Unlike the HTML test, the close comes from the player's AdSkipped event rather than from
        // a button.
        page("AdSkipped")
        shadowOf(Looper.getMainLooper()).idle()
        activity.pause().stop().destroy()
        listener.await("closed")
    }

    @Test
    fun showWithNothingLoadedFailsToShow() {
        val manager = SASInterstitialManager(app, SASAdPlacement(104808, 700100, 12167))
        manager.interstitialManagerListener = listener
        // No loadAd call comes first, so show must report FAILED_TO_SHOW through the listener.
        manager.show()
        listener.await("failedToShow")
        assertEquals(SASException.Type.FAILED_TO_SHOW, listener.exception?.type)
    }

    /**
     * Depth-first search that checks the view itself first, then its children in index order. It
     * returns the first match, or null when there is none.
     */
    private fun <T : View> find(type: Class<T>, view: View): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(type, view.getChildAt(it)) }
        else -> null
    }
}
