/*
 * Loads a native ad into SASNativeAdView under Robolectric. The first test covers the default
 * binder layout, the single impression and the click-through. The second unloads the ad twice and
 * checks that the close callback fires once and that the tracked mediation view loses its click
 * listener. The listener records every callback as a string in events. await polls the main looper
 * until a given string shows up. Because the listener returns no binder, SASNativeAdView falls
 * back to its own default layout.
 */
package com.callara.displaysdk.ad.nativead

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.callara.displaysdk.R
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASNativeAdAssets
import com.callara.displaysdk.standin.StandInServer
import com.callara.displaysdk.util.SASConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class SASNativeAdViewTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Failure entries carry the exception text, so an unexpected failure shows up in await's
     * message.
     */
    private val events = mutableListOf<String>()
    private var adInfo: SASAdInfo? = null

    private val listener = object : SASNativeAdView.NativeAdListener {
        override fun onNativeAdLoaded(adInfo: SASAdInfo, nativeAdAssets: SASNativeAdAssets) {
            this@SASNativeAdViewTest.adInfo = adInfo
            events += "loaded"
        }
        override fun onNativeAdFailedToLoad(exception: SASException) { events += "failed $exception" }
        override fun onNativeAdClicked() { events += "clicked" }
        override fun onNativeAdRequestClose() { events += "close" }
        // The entry includes the title and the icon URL, so the exact-list check below also
        // verifies which assets arrived. Returning null leaves the binding to SASNativeAdView.
        override fun onNativeAdViewBinderRequested(nativeAdAssets: SASNativeAdAssets): SASNativeAdViewBinder? {
            events += "binder ${nativeAdAssets.title} ${nativeAdAssets.iconImage?.url}"
            return null
        }
    }

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.clear()
        SASConfiguration.configure(app)
    }

    /**
     * Up to 300 rounds of looper idle plus a 50 ms sleep. It fails with everything recorded so
     * far.
     */
    private fun await(event: String) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (event in events) return
            Thread.sleep(50)
        }
        fail("no $event; got $events")
    }

    @Test
    fun loadsShowsAndClicksANativeAdInTheDefaultBinder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adView = SASNativeAdView(activity)
        // Setting the ad view as content attaches it to the activity window, which the impression
        // check below depends on.
        activity.setContentView(adView)
        // Under Robolectric (SDK 35) the window stays GONE until the window manager's app visibility.
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "handleAppVisibility",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // Set before loadAd so that the first callbacks are recorded.
        adView.nativeAdListener = listener
        adView.loadAd(SASAdPlacement(35176, 700600, 86274))
        await("loaded")
        // An exact list: the binder was asked for exactly once, before "loaded", and no failure
        // occurred.
        assertEquals(listOf("binder H6 title https://mobile.adserver.example/files/h6-icon.png", "loaded"), events)
        assertEquals("6001", adInfo?.insertionId)

        // The default (medium) binder's layout, filled; views of absent assets are gone.
        val layout = adView.rootContainer.getChildAt(0)
        assertEquals("H6 title", layout.findViewById<TextView>(R.id.title_textview).text.toString())
        assertEquals("Open", layout.findViewById<TextView>(R.id.cta_button).text.toString())
        assertNotNull((layout.findViewById<ViewGroup>(R.id.icon_container).getChildAt(0) as ImageView).drawable)
        // Views for assets the ad lacks are set to GONE rather than left empty.
        for (id in listOf(R.id.body_textview, R.id.rating_bar, R.id.cover_container)) {
            assertEquals(View.GONE, layout.findViewById<View>(id).visibility)
        }
        assertEquals(SASNativeAdView.CUSTOMER_FEEDBACK_VIEW_ID,
            layout.findViewById<ViewGroup>(R.id.customer_feedback_container_view).getChildAt(0).id)

        // The view on screen counts the impression, once.
        StandInServer.pixel("h6-impression")

        // A click on the root of the filled layout counts as an ad click.
        layout.performClick()
        StandInServer.pixel("h6-click")
        await("clicked")
        assertEquals("https://advertiser.example/h6-landing", shadowOf(app).nextStartedActivity.data.toString())
        // Exactly one impression request was made, even after the click and all the polling.
        assertEquals(1, StandInServer.requests().count { it.getString("path") == "/pixel/h6-impression" })
    }

    @Test
    fun anUnloadedAdClosesOnceAndLetsGoOfItsMediationView() {
        // Here the ad view is never set as content, so it stays off any window.
        val adView = SASNativeAdView(Robolectric.buildActivity(Activity::class.java).setup().get())
        adView.nativeAdListener = listener
        adView.loadAd(SASAdPlacement(35176, 700600, 86274))
        await("loaded")
        val mediationView = View(app)
        // The mediation view is handed to the ad view for tracking. After the unload it must carry
        // no click listener.
        adView.trackMediationView(mediationView)

        // !! fails the test if no lifecycle controller exists once the ad has loaded.
        val controller = adView.currentAdLifecycleController!!
        controller.unloadAd(null)
        // The second unload must not produce a second close. The idle lets posted work run before
        // counting.
        controller.unloadAd(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, events.count { it == "close" })
        assertFalse(mediationView.hasOnClickListeners())
    }
}
