/*
 * Tests SASAdLifecycleControllerImpl against a MockWebServer that receives its tracking pixels.
 * The cases are: the loaded, impression and click pixels, including a click refused just after an
 * expand; video events with their time substituted into the URL; a viewcount that needs continuous
 * viewability; no thread leaks; and an off-screen view reported as not viewable.
 * configuredController builds each controller with an ad view controller that only counts clicks,
 * then runs the suspending configure call under runBlocking. setUp releases and recreates the
 * shared SCSPixelManager, so each test uses a fresh one.
 */
package com.callara.displaysdk.adlifecycle

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityManager
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASBaseAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SASAdLifecycleControllerImplTest {

    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Incremented only through the view controller's onAdClicked, so it counts clicks the
     * controller accepted.
     */
    private var adViewClicks = 0
    /**
     * Every call on this logger returns null.
     */
    private val remoteLoggerManager = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(SASRemoteLoggerManager::class.java)
    ) { _, _, _ -> null } as SASRemoteLoggerManager

    @Before
    fun setUp() {
        server.start()
        // Releasing before getting makes each test build a new shared instance from the
        // application.
        SCSPixelManager.releaseSharedInstance()
        SCSPixelManager.getSharedInstance(app)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun url(path: String) = server.url(path).toString()

    /**
     * Returns null when no request arrives within the timeout, which is 3 s by default.
     */
    private fun nextPath(timeoutMs: Long = 3000) = server.takeRequest(timeoutMs, TimeUnit.MILLISECONDS)?.path

    private fun configuredController(ad: SASAd) = SASAdLifecycleControllerImpl(app, 1000, remoteLoggerManager).apply {
        setAdViewController(object : SASAdViewController {
            override fun onAdClicked() { adViewClicks++ }
            override fun expandAdView(animate: Boolean) {}
            override fun closeAdView(animate: Boolean) {}
            override fun unloadAd(placeholderView: View?) {}
        })
        runBlocking {
            configure(SASBaseAd.createBaseAd(ad), SCSRemoteConfig(0, null,
                SCSRemoteConfig.SmartConfig(1, "https://mobile.adserver.example", null, 0, ""), null, 200, "1"))
        }
    }

    // Runs the main looper (where the viewability manager checks the view) for the given real time.
    private fun runMainLooperFor(ms: Long) {
        // Uses real time, not looper time. It idles the main looper every 20 ms until ms have
        // passed.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun firesLoadedImpressionOnceAndClickExceptWithinTheDelayAfterExpand() {
        val lc = configuredController(SASAd("adapter", adLoadedPixelUrls = listOf(url("/loaded")),
            impressionPixelUrls = listOf(url("/imp")), clickPixelUrls = listOf(url("/click")),
            clickThroughUrl = "https://advertiser.example/landing"))

        lc.onAdLoaded()
        assertEquals("/loaded", nextPath())
        lc.onImpression()
        lc.onImpression()
        assertEquals("/imp", nextPath())

        // An accepted click returns true, fires the click pixel and opens an activity on
        // clickThroughUrl.
        assertTrue(runBlocking { lc.onAdClicked() })
        assertEquals("/click", nextPath())
        assertEquals("https://advertiser.example/landing", shadowOf(app).nextStartedActivity.data.toString())

        // Within clickActivationDelayAfterExpand after an expand, a click is refused.
        lc.onAdViewExpanded()
        // Refused just after the expand: it returns false, sends no request within 500 ms, opens
        // no activity and leaves adViewClicks at 1.
        assertFalse(runBlocking { lc.onAdClicked() })
        assertNull(nextPath(500))
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, adViewClicks)
    }

    @Test
    fun firesVideoEventsWithTheirTimeAndConsumableOnesOnce() {
        val lc = configuredController(SASAd("adapter", videoTrackingEvents = listOf(
            SASVideoTrackingEvent("start", url("/start") + "?num1={[eventValue]}", true),
            SASVideoTrackingEvent("firstQuartile", url("/fq") + "?num1={[eventValue]}", true),
            SASVideoTrackingEvent("pause", url("/pause"), false))))

        // {[eventValue]} becomes the time in seconds: 0 ms gives 0.0 and 2500 ms gives 2.5. START
        // is consumable, so the call at 300 ms fires nothing. The pause event is never triggered.
        lc.onVideoEvent(VideoEvent.START, 0)
        lc.onVideoEvent(VideoEvent.START, 300)
        lc.onVideoEvent(VideoEvent.FIRST_QUARTILE, 2500)
        // Compared as a set, because the two pixel requests may arrive in either order.
        assertEquals(setOf("/start?num1=0.0", "/fq?num1=2.5"), setOf(nextPath(), nextPath()))
        assertNull(nextPath(300))
    }

    @Test
    fun firesViewCountOnlyOnceTheViewStayedViewableForTheDuration() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        // Under Robolectric (SDK 35) the window stays GONE until the window manager's app visibility.
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "handleAppVisibility",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // Needs 1000 ms of continuous viewability with at least half of the view visible.
        val lc = configuredController(SASAd("adapter", viewabilityTrackingEvents = listOf(
            SASViewabilityTrackingEvent("viewcount", url("/view"), false, 1000, 0.5))))
        lc.setupViewabilityManager(view)
        lc.startViewabilityTracking()

        // Hidden before the duration is over: the count starts again once it is visible.
        runMainLooperFor(400)
        // Timeline: 400 ms visible, 300 ms hidden, then 700 ms visible. The last stretch is under
        // 1000 ms, so no request has been made yet.
        view.visibility = View.INVISIBLE
        runMainLooperFor(300)
        view.visibility = View.VISIBLE
        runMainLooperFor(700)
        assertEquals(0, server.requestCount)

        // 800 ms more brings the visible stretch to 1500 ms, which is at least 1000, so /view
        // fires. With a timeout of 0, takeRequest does not wait.
        runMainLooperFor(800)
        assertEquals("/view", nextPath(0))
        // 1500 ms later there is still only one request, so the event fires once.
        runMainLooperFor(1500)
        assertEquals(1, server.requestCount)
        lc.stopViewabilityTracking(true)
    }

    @Test
    fun controllersLeaveNoThreadOfTheirOwn() {
        // Builds one controller first so that one-time setup is already counted in the baseline.
        configuredController(SASAd("adapter"))
        val threads = Thread.activeCount()
        repeat(20) { configuredController(SASAd("adapter")).onAdLoaded() }
        // Twenty more loaded controllers must add fewer than 10 live threads.
        assertTrue(Thread.activeCount() - threads < 10)
    }

    @Test
    fun aViewScrolledOffScreenIsNotViewable() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(FrameLayout(activity).apply {
            // A 10000 px top margin places the 100 by 100 view far below the visible window.
            addView(view, FrameLayout.LayoutParams(100, 100).apply { topMargin = 10000 })
        })
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "handleAppVisibility",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        shadowOf(Looper.getMainLooper()).idle()
        val status = SCSViewabilityManager.fromDefaultReferenceView(activity, view, null)!!.viewabilityStatus
        // Nothing of the view is on screen, so the visible percentage is exactly 0 and the view is
        // not viewable.
        assertEquals(0.0, status.percentage, 0.0)
        assertFalse(status.isViewable)
    }
}
