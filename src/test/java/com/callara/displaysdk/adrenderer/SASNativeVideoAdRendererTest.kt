/*
 * Runs a VAST video interstitial end to end under Robolectric against StandInServer, and checks
 * which renderer a media URL selects. runUntil polls a condition while advancing the main looper
 * clock, which playback depends on. pixelFired reads StandInServer's recorded request paths. The
 * first test goes through load, show, activity start, window visibility, tracking pixels,
 * post-video layout and close, in that order. The second builds an SASAd directly and asks
 * SASAdRendererSelectorImpl which renderer class it picks.
 */
package com.callara.displaysdk.adrenderer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.callara.displaysdk.R
import com.callara.displaysdk.ad.interstitial.InterstitialListenerRecorder
import com.callara.displaysdk.ad.interstitial.SASInterstitialActivity
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentityInterface
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.standin.StandInServer
import com.callara.displaysdk.util.SASConfiguration
import com.callara.displaysdk.util.SASLibraryInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SASNativeVideoAdRendererTest {

    private val app = RuntimeEnvironment.getApplication()

    // The player's playback thread follows Robolectric's clock, so the main looper is idled for time.
    private fun runUntil(what: String, condition: () -> Boolean) {
        // 600 rounds of 50 ms looper time allow up to 30 s of simulated time, with about 6 s of
        // real sleep, before failing.
        repeat(600) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep lets work on other threads, such as network replies, progress between
            // looper steps.
            Thread.sleep(10)
        }
        // The failure message lists every recorded request path, showing which pixels did arrive.
        fail("no $what; requests ${StandInServer.requests().map { it.getString("path") }}")
    }

    /**
     * True if any request recorded so far has exactly this pixel path.
     */
    private fun pixelFired(name: String) = StandInServer.requests().any { it.getString("path") == "/pixel/$name" }

    // Robolectric adds the window without the app-visible flag a device's window manager gives, so the
    // window stays GONE for the viewability check (and the video never plays) until this is done.
    private fun makeWindowVisible(activity: Activity) {
        // Calls the hidden ViewRootImpl method by reflection; the parameter is given as primitive
        // boolean so the method lookup matches.
        ReflectionHelpers.callInstanceMethod<Unit>(activity.window.decorView.viewRootImpl, "handleAppVisibility",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
    }

    @Test
    fun playsANonSkippableVastVideoInterstitialWithItsControlsThenLetsItBeClosed() {
        // StandInServer is started and cleared before configuring, so pixelFired sees only this
        // test's requests.
        StandInServer.start()
        StandInServer.clear()
        SASConfiguration.configure(app)
        val listener = InterstitialListenerRecorder()
        val manager = SASInterstitialManager(app, SASAdPlacement(104808, 700300, 12167))
        manager.interstitialManagerListener = listener
        manager.loadAd()
        runUntil("loaded (${listener.events} ${listener.exception})") { "loaded" in listener.events }

        manager.show()
        // show() only issues the start intent, so the test takes the next started intent and
        // builds the activity from it through its setup lifecycle.
        val controller = Robolectric.buildActivity(SASInterstitialActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = controller.get()
        runUntil("shown") { "shown" in listener.events }
        // Non-skippable: the close countdown runs over the whole 5 s video, not the 3 s appearance delay;
        // mute button, progress bar over the video.
        assertEquals("5", activity.findViewById<TextView>(R.id.countdown_textview).text.toString())
        assertTrue(activity.findViewById<View>(R.id.mute_image_view).isShown)
        // The seek bar's max is the video length in milliseconds: 5 s gives 5000.
        assertEquals(5000, activity.findViewById<SeekBar>(R.id.seekBar).max)
        val replayButton = activity.findViewById<View>(R.id.replay_button_layout)
        // The replay button stays hidden until the video ends, so its later appearance is used as
        // the sign that the post-video layout is up.
        assertFalse(replayButton.isShown)

        makeWindowVisible(activity)
        // Start is awaited first, and the impression pixel is expected to have been sent by then.
        runUntil("start pixel") { pixelFired("h8-start") }
        assertTrue(pixelFired("h8-impression"))
        // The midpoint pixel precedes complete, so it is checked only after complete arrives.
        runUntil("complete pixel") { pixelFired("h8-complete") }
        assertTrue(pixelFired("h8-midpoint"))
        runUntil("post-video layout") { replayButton.isShown }

        // Once the video has ended, the close button shows its close image, and a press closes the ad.
        val closeImage = activity.findViewById<View>(R.id.close_image_view)
        runUntil("closable close button") { closeImage.isShown }
        (closeImage.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The lifecycle is ended by hand because Robolectric does not drive it on its own; closed
        // is then awaited.
        controller.pause().stop().destroy()
        runUntil("closed") { "closed" in listener.events }
    }

    @Test
    fun selectsTheVpaidRendererForAScriptMediaAndTheVideoRendererForAVideo() {
        // Makes an interface instance that answers null to every call, used for collaborators
        // whose behaviour this test does not rely on.
        fun <T> stub(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null })
        val contextInfo = SASContextInfo(SASLibraryInfo, SCSLibraryInfo.getSharedInstance(), SCSDeviceInfo,
            stub(SCSIdentityInterface::class.java), SCSAppUtil.getSharedInstance(app),
            SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN)
        // Only videoUrl varies between the two calls, so the media URL alone decides the renderer.
        fun select(mediaUrl: String) = SASAdRendererSelectorImpl().selectRenderer(SASAd("adapter", videoUrl = mediaUrl),
            stub(SASRemoteLoggerManager::class.java), SCSOpenMeasurementManager.getInstance(), null,
            SASAdRendererConfiguration(), contextInfo)

        // A .js path followed by a query string is still expected to pick the VPAID renderer,
        // while the .mp4 below picks native video.
        assertTrue(select("https://mobile.adserver.example/files/vpaid.js?v=1") is SASVpaidAdRenderer)
        assertTrue(select("https://mobile.adserver.example/files/video.mp4") is SASNativeVideoAdRenderer)
    }
}
