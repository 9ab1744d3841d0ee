/*
 * Runs the example app under Robolectric (the Android host) and presses through it as a user
 * would: each job of the library from the app's call to its result. Started by stubs/run-example,
 * with the stand-in server of stubs/adserver answering the library's hosts.
 */
package com.callara.displaysdk.example

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.callara.displaysdk.R
import androidx.preference.PreferenceManager
import com.callara.displaysdk.ad.interstitial.SASInterstitialActivity
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdStatus
import com.callara.displaysdk.standin.StandInShadowWebView
import com.callara.displaysdk.uicomponent.closebutton.SASCloseButtonView
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    /** Lets 50 ms pass, on the main looper's clock (which Robolectric only moves when asked) and for real. */
    private fun tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            tick()
            if (condition()) return
        }
        throw AssertionError("[example] gave up waiting for $what")
    }

    private fun idle(millis: Long) {
        repeat((millis / 50).toInt()) { tick() }
    }

    private fun step(title: String) = println("\n[example] ===== $title")

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    private inline fun <reified T : View> View.find(): T? = find(T::class.java)

    /** Shows a loaded interstitial: starts the activity the library asked for, as the system would. */
    private fun show(manager: SASInterstitialManager): ActivityController<SASInterstitialActivity>? {
        manager.show()
        waitFor("the interstitial activity to be started") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        return Robolectric.buildActivity(SASInterstitialActivity::class.java, intent).setup().also { visible(it.get()) }
    }

    /** The window manager makes the activity's window visible, which Robolectric leaves to the test. */
    private fun visible(activity: Activity) = ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent,
        "handleAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true))

    private fun clickThrough() = println("[example] click-through opened: ${shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data}")

    /** The user presses the close button once it shows. */
    private fun close(activity: ActivityController<SASInterstitialActivity>?, manager: SASInterstitialManager) {
        idle(1200) // the close button appears after the ad's close delay
        activity?.get()?.window?.decorView?.find<SASCloseButtonView>()?.findViewById<View>(R.id.clickable_area)?.performClick()
        closed(activity, manager)
    }

    /** The system destroys the finished activity, and the interstitial is closed. */
    private fun closed(activity: ActivityController<SASInterstitialActivity>?, manager: SASInterstitialManager) {
        idle(100)
        if (activity?.get()?.isFinishing == true) activity.pause().stop().destroy()
        waitFor("the interstitial to close") { manager.adStatus == SASAdStatus.NOT_AVAILABLE }
        println("[example] adStatus=${manager.adStatus}")
    }

    @Test
    fun run() {
        // Job 9: the app's consent values, as a CMP stores them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("IABUSPrivacy_String", "1YNN").apply()
        // Job 1
        step("configure")
        val app = Robolectric.buildActivity(ExampleActivity::class.java).setup().get().also { visible(it) }

        // Jobs 2, 3 and 10
        step("HTML interstitial: load, show, click, close")
        val html = app.interstitial("html", SASAdPlacement.TEST_PLACEMENT_INTERSTITIAL_HTML)
        html.loadAd()
        html.loadAd() // a second load while the first runs: PENDING_AD_LOADING
        waitFor("the HTML interstitial") { html.adStatus == SASAdStatus.READY }
        println("[example] adStatus=${html.adStatus}")
        val htmlActivity = show(html)
        idle(400) // clicks count once the ad has been shown for a moment
        htmlActivity?.get()?.window?.decorView?.find<WebView>()?.let { StandInShadowWebView.navigate(it, "https://advertiser.example/landing") }
        idle(200)
        clickThrough()
        close(htmlActivity, html)
        step("show() with nothing loaded")
        app.interstitial("empty", SASAdPlacement.TEST_PLACEMENT_INTERSTITIAL_HTML).show()
        idle(200)

        // Job 8
        step("report this ad")
        val reported = app.interstitial("reported", SASAdPlacement.TEST_PLACEMENT_INTERSTITIAL_HTML).apply { loadAd() }
        waitFor("the HTML interstitial") { reported.adStatus == SASAdStatus.READY }
        val reportedActivity = show(reported)
        reportedActivity?.get()?.window?.decorView?.find<SASCustomerFeedbackButtonView>()
            ?.findViewById<View>(R.id.clickable_area)?.performClick()
        waitFor("the reasons dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog()?.let { dialog ->
            println("[example] reasons: ${(0 until dialog.listView.count).map { dialog.listView.getItemAtPosition(it) }}")
            dialog.listView.performItemClick(null, 0, 0)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle(100)
        closed(reportedActivity, reported)

        // Job 4
        step("video interstitial from VAST")
        val video = app.interstitial("video", SASAdPlacement.TEST_PLACEMENT_INTERSTITIAL_VIDEO).apply { loadAd() }
        waitFor("the video interstitial") { video.adStatus == SASAdStatus.READY }
        val videoActivity = show(video)
        idle(6000) // the video plays; a non-skippable one can be closed once it has ended
        close(videoActivity, video)

        // Job 5: the player page's part, its sasvpaid: navigations as the creative plays, is handed
        // to the renderer's WebView, which Robolectric runs no script in.
        step("VPAID interstitial")
        val vpaid = app.interstitial("vpaid", SASAdPlacement(104808, 977590, 12167, "vpaid")).apply { loadAd() }
        waitFor("the VPAID player") { StandInShadowWebView.lastUrlLoader()?.let { shadowOf(it).lastEvaluatedJavascript?.startsWith("loadPlayer") } == true }
        val player = StandInShadowWebView.lastUrlLoader()
        fun page(vararg events: String) = events.forEach { idle(200); StandInShadowWebView.navigate(player, "sasvpaid://$it") }
        page("AdLoaded", "AdDurationChange?code=5")
        waitFor("the VPAID interstitial") { vpaid.adStatus == SASAdStatus.READY }
        val vpaidActivity = show(vpaid)
        page("AdImpression", "AdVideoStart", "AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete", "AdClickThru")
        idle(200)
        clickThrough()
        page("AdSkipped")
        closed(vpaidActivity, vpaid)

        // Job 6
        step("native ad")
        app.loadNativeAd(SASAdPlacement.TEST_PLACEMENT_NATIVE_AD_ICON_AND_COVER)
        waitFor("the native ad") { app.nativeAdLoaded }
        idle(1500) // on screen long enough for the impression
        (app.nativeAdView.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        idle(200)
        clickThrough()

        // Job 7
        step("bidding")
        app.runBiddingAuction()
        waitFor("the bidding response") { app.biddingAdResponse != null }
        app.biddingAdResponse?.let { response ->
            val bidding = app.interstitial("bidding", null, response).apply { loadAd() }
            waitFor("the bidding interstitial") { bidding.adStatus == SASAdStatus.READY }
            val biddingActivity = show(bidding)
            close(biddingActivity, bidding)
            app.interstitial("bidding again", null, response).loadAd()
            idle(500)
        }

        // Job 11
        step("mediation interstitial")
        val placement = SASAdPlacement(104808, 663264, 12167, "mediation").apply {
            mediationClientSideParameters = mapOf("example" to "client-side")
        }
        val mediation = app.interstitial("mediation", placement).apply { loadAd() }
        waitFor("the mediation interstitial") { mediation.adStatus == SASAdStatus.READY }
        mediation.show()
        idle(200)
        ExampleMediationInterstitialAdapter.shown?.click()
        idle(300)
        ExampleMediationInterstitialAdapter.shown?.dismiss()
        waitFor("the mediation interstitial to close") { mediation.adStatus == SASAdStatus.NOT_AVAILABLE }
        idle(1500) // remote logs are sent every second
    }
}
