/*
 * Builds SCSCustomerFeedbackControllerImpl with a real feedback remote logger pointed at a
 * MockWebServer, then drives its dialogs by clicking. setUp queues one empty reply and fills in
 * the reasons, the why-this-ad URL and the ad info. It also records each dismissal's shouldCloseAd
 * flag and puts the button in the activity's content before any click. The tests cover posting a
 * picked reason, the extra dialog a DSA config adds, and the why-this-ad link.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.callara.displaysdk.R
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.SCSCustomerFeedbackRemoteLoggerImpl
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import com.callara.displaysdk.util.SASClickThroughManagerImpl
import java.util.Base64
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Job 8: the feedback button of a controller built and set up as a load builds and sets it up.
 */
@RunWith(RobolectricTestRunner::class)
class SCSCustomerFeedbackControllerImplTest {

    private val server = MockWebServer()
    private val dismissals = mutableListOf<Boolean>()
    private lateinit var activity: Activity
    private lateinit var controller: SCSCustomerFeedbackControllerImpl

    @Before
    fun setUp() {
        // One queued reply is enough, since only the first test posts, and only once.
        server.enqueue(MockResponse())
        server.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // As the loading-manager factories build it...
        val feedbackLogger = SCSCustomerFeedbackRemoteLoggerImpl()
        // The last argument opens URLs through SASClickThroughManagerImpl on the activity, which
        // is how the why-this-ad test sees a started activity.
        controller = SCSCustomerFeedbackControllerImpl(
            activity, "8.1.0", feedbackLogger, SASCustomerFeedbackButtonView(activity),
            { url -> SASClickThroughManagerImpl(activity).open(url) }
        )
        // ...and as SASAdLoadingManagerImpl sets it up from the remote configuration and the ad.
        feedbackLogger.setLoggerEndPoint(server.url("/feedback").toString())
        // Reason order matters: the first test picks list position 1, which is id 9, "Too loud".
        controller.setReasons(listOf(SCSCustomerFeedbackReason(3, "The ad is inappropriate"), SCSCustomerFeedbackReason(9, "Too loud")))
        // The last test expects [metadata] to be replaced by the Base64 of the DSA raw config.
        controller.setWhyThisAdUrl("https://whythisad.example/?data=[metadata]")
        // These values reappear in the posted log's smart object: siteId 1, insertionId "55", and
        // rtb.dspId "d7" from the nested extraParameters map.
        controller.setInfo(SCSCustomerFeedbackInfo(
            siteId = 1, pageIdOrName = "2", formatId = 3, keywordTargeting = "k=v", formatType = 1,
            networkId = 4L, insertionId = "55", extraParameters = mapOf("rtb" to mapOf("dspId" to "d7")),
            sdkName = "displaysdk", sdkVersion = "8.1.0", sdkVersionId = 81, isPrimarySdk = true,
            identity = SCSIdentity(activity, null), primarySdkName = null, primarySdkVersion = null,
            mediationAdapterVersion = null,
        ))
        controller.customerFeedbackControllerListener = object : SCSCustomerFeedbackController.SCSCustomerFeedbackControllerListener {
            override fun onCustomerFeedbackDialogShow() {}
            // Each dismissal appends its flag, so the list shows both how many dismissals happened
            // and whether each closed the ad.
            override fun onCustomerFeedbackDialogDismissed(shouldCloseAd: Boolean) {
                dismissals += shouldCloseAd
            }
        }
        activity.setContentView(FrameLayout(activity).apply { addView(controller.customerFeedbackButtonView) })
    }

    @After
    fun tearDown() = server.shutdown()

    private fun clickFeedbackButton(): AlertDialog {
        // Clicks the inner clickable area, then idles the main looper so the dialog is shown
        // before it is fetched.
        controller.customerFeedbackButtonView.findViewById<View>(R.id.clickable_area).performClick()
        idle()
        // Returns the most recently shown AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pickedReasonPostsTheFeedbackLogAndClosesTheAd() {
        val dialog = clickFeedbackButton()
        // With no DSA config the first dialog lists the reasons directly; position 1 picks "Too
        // loud".
        dialog.listView.performItemClick(null, 1, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // Waits up to 10 s for the post; null means none arrived.
        val request = server.takeRequest(10, TimeUnit.SECONDS)
        assertNotNull("no feedback log posted", request)
        assertEquals("/feedback", request!!.path)
        // The body is a JSON array, and the log is its first element.
        val log = JSONArray(request.body.readUtf8()).getJSONObject(0)
        assertEquals("Too loud", log.getString("message"))
        assertEquals(9, log.getJSONObject("feedback").getInt("id"))
        val smart = log.getJSONObject("smart")
        assertEquals(1, smart.getInt("siteId"))
        assertEquals("55", smart.getString("insertionId"))
        assertEquals("d7", smart.getJSONObject("rtb").getString("dspId"))
        assertTrue(log.getJSONObject("sdk").length() > 0)
        // Exactly one dismissal is expected, and it asks to close the ad.
        assertEquals(listOf(true), dismissals)
    }

    @Test
    fun sendFeedbackHandsOverToTheReasonsAndCancelKeepsTheAd() {
        // Setting a DSA config, here an empty object, puts an intermediate dialog before the
        // reasons; its item 0 leads on to them.
        controller.setDigitalServiceActRawConfig("{}")
        val intermediateDialog = clickFeedbackButton()
        intermediateDialog.listView.performItemClick(null, 0, 0)
        idle()

        val feedbackDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotSame(intermediateDialog, feedbackDialog)
        assertFalse(intermediateDialog.isShowing)
        // Moving from the intermediate dialog to the reasons does not count as a dismissal.
        assertTrue(dismissals.isEmpty())

        feedbackDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Cancel dismisses with false and posts nothing.
        assertEquals(listOf(false), dismissals)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun whyThisAdOpensTheUrlWithTheEncodedDsaData() {
        val dsa = """{"behalf":"Brand","paid":"Brand Inc.","transparency":[{"domain":"dsp.example","dsaparams":[1,2]}]}"""
        controller.setDigitalServiceActRawConfig(dsa)
        clickFeedbackButton().listView.performItemClick(null, 1, 0)
        idle()

        val opened = shadowOf(activity).nextStartedActivity
        // The expected URL replaces [metadata] with the standard Base64 of the raw DSA string's
        // bytes, with no further encoding.
        val expected = "https://whythisad.example/?data=" + Base64.getEncoder().encodeToString(dsa.toByteArray())
        assertEquals(expected, opened.dataString)
        // Opening the link dismisses the dialog without closing the ad.
        assertEquals(listOf(false), dismissals)
    }
}
