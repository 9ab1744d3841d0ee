/*
 * Runs a full interstitial load against one MockWebServer whose dispatcher plays three roles by
 * path. /config/ returns a remote configuration whose logger URL and ad-call base point back at
 * the server. /ads/ac either drops the connection or returns an ad whose adapter class does not
 * exist, and any other request is read as a batch of log entries and added to logs. load() builds
 * SASInterstitialManager with a loading manager assembled from real components and waits for the
 * failure callback, after which the tests poll logs for the event types they expect. The
 * dispatcher reads minLogLevel and adCallFails at request time, so a test must set them before
 * calling load.
 */
package com.callara.displaysdk.remotelogger

import android.content.Context
import android.os.Looper
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.adadapter.SASAdAdapterSelectorImpl
import com.callara.displaysdk.adloading.SASAdLoadingManagerImpl
import com.callara.displaysdk.adprovider.SASAdProviderImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.SCSCustomerFeedbackRemoteLoggerImpl
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManager
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.network.SASAdCallManagerImpl
import com.callara.displaysdk.remoteconfig.SASRemoteConfigManagerImpl
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import com.callara.displaysdk.util.SASConfiguration
import com.callara.displaysdk.util.SASConstants
import com.callara.displaysdk.util.SASLibraryInfo
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Issue 7 (job 10): an interstitial load posts its events to the logger URL of the remote
 * configuration, filtered by the configuration's minimum level.
 */
@RunWith(RobolectricTestRunner::class)
class SASRemoteLoggerManagerImplTest {

    private val server = MockWebServer()
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The dispatcher adds entries on server threads while the test thread reads them, so a
     * copy-on-write list is used.
     */
    private val logs = CopyOnWriteArrayList<JSONObject>()
    /**
     * Written into the logger section of every served configuration; "debug" lets every level
     * through, unless a test changes it.
     */
    private var minLogLevel = "debug"
    /**
     * When true, the ad call fails at the network level instead of returning an ad.
     */
    private var adCallFails = false

    @Before
    fun setUp() {
        SASConfiguration.configure(context)
        // A dispatcher is used instead of a queue because the number and order of log posts are
        // not fixed.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // Branches are tried in order; the failing ad-call branch must come before the
                // normal one, since both match /ads/ac.
                request.path!!.startsWith("/config/") -> MockResponse().setBody("""{ "smart": { "networkId": 42, "adCallBaseURL": "${server.url("/ads")}" },
                    "logger": { "URL": "${server.url("/log")}", "minLogLevel": "$minLogLevel",
                                "samplingRate": { "debug": 1, "info": 1, "warning": 1, "error": 1 } } }""")
                // The connection closes after the request arrives and no response is sent, so the
                // ad call fails and an adCallError entry is logged.
                request.path!!.startsWith("/ads/ac") && adCallFails -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                // An ad whose adapter does not exist: the load fails after the ad call.
                request.path!!.startsWith("/ads/ac") -> MockResponse().setBody("""{ "ad": { "androidAdapterClassName": "com.example.MissingAdapter",
                    "formatType": 1, "channelType": 1, "extraParameters": { "insertionId": "77" } } }""")
                else -> {
                    // Each entry of the JSON array in the body is recorded separately, so one post
                    // can add several events.
                    val batch = JSONArray(request.body.readUtf8())
                    for (i in 0 until batch.length()) logs.add(batch.getJSONObject(i))
                    // An empty 200 reply acknowledges the batch.
                    MockResponse()
                }
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Loads an interstitial whose loading manager is built as the default factory builds it, with the configuration from the local server. */
    private fun load(): SASException {
        // The manager calls the factory with its context info, lifecycle controller and remote
        // logger manager; only the configuration URL, which has only the site id placeholder,
        // points at the test server.
        val manager = SASInterstitialManager(
            context, SASAdPlacement(104808, 663264, 12167), null, SASConfiguration,
            adLoadingManagerFactory = { contextInfo, lifecycleController, remoteLoggerManager ->
                val feedbackLogger = SCSCustomerFeedbackRemoteLoggerImpl()
                SASAdLoadingManagerImpl(
                    SASAdProviderImpl(SASAdCallManagerImpl(contextInfo), SASConfiguration.adCallTimeout),
                    SASAdAdapterSelectorImpl(context),
                    lifecycleController,
                    SASRemoteConfigManagerImpl(context, delegateRemoteConfigManagerFactory = { ctx, listener ->
                        SCSRemoteConfigManager(ctx, listener, server.url("/config/SITEID_PLACEHOLDER").toString(), null,
                            SASLibraryInfo.databaseVersionId, SASConstants.RemoteConfig.DEFAULT_CONFIG)
                    }),
                    remoteLoggerManager,
                    SCSOpenMeasurementManager.getInstance(),
                    feedbackLogger,
                    SCSCustomerFeedbackControllerImpl(context, contextInfo.libraryInfo.version, feedbackLogger, SASCustomerFeedbackButtonView(context)),
                    contextInfo,
                    SASConfiguration
                )
            }
        )
        // Set by the failure callback and read by the waitFor condition.
        var failure: SASException? = null
        manager.interstitialManagerListener = object : SASInterstitialManager.InterstitialManagerListener {
            override fun onInterstitialAdLoaded(adInfo: SASAdInfo) = Unit
            override fun onInterstitialAdFailedToLoad(exception: SASException) { failure = exception }
            override fun onInterstitialAdShown() = Unit
            override fun onInterstitialAdFailedToShow(exception: SASException) = Unit
            override fun onInterstitialAdClosed() = Unit
            override fun onInterstitialAdClicked() = Unit
        }
        manager.loadAd()
        // If no failure arrives within ten seconds, waitFor returns anyway and the !! below
        // throws.
        waitFor { failure != null }
        return failure!!
    }

    private fun waitFor(condition: () -> Boolean) {
        // Ten-second deadline; on timeout waitFor returns quietly, and the caller's later
        // assertions report the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Runs the work queued on the Robolectric main looper, such as listener callbacks, on
            // the test thread between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * optString gives an empty string for entries without a type, so they never match an expected
     * name.
     */
    private fun types() = logs.map { it.optString("type") }

    @Test
    fun loadPostsItsEventsToTheLoggerUrl() {
        // The ad arrives, but its adapter class cannot be loaded, so the load ends with
        // AD_LOADING_ERROR.
        assertEquals(SASException.Type.AD_LOADING_ERROR, load().type)
        // Log batches can reach the server after the failure callback, so the test waits for the
        // last expected event type.
        waitFor { "adLoadingError" in types() }

        // The message lists the received types if one is missing.
        assertTrue(types().toString(), types().containsAll(listOf("adCall", "adRendering", "invalidAdAdapter", "adLoadingError")))
        val loadingError = logs.first { it.optString("type") == "adLoadingError" }
        assertEquals("error", loadingError.getString("severity"))
        val smart = loadingError.getJSONObject("smart")
        // 42 comes from the served configuration, 104808 from the placement, and "77" from the
        // ad's extraParameters.
        assertEquals(42, smart.getInt("networkId"))
        assertEquals(104808, smart.getInt("siteId"))
        assertEquals("77", smart.getString("insertionId"))
        assertEquals(SASLibraryInfo.databaseVersionId, loadingError.getJSONObject("sdk").getInt("versionId"))
    }

    @Test
    fun adCallErrorLogCarriesTheAdCallUrlAndJsonMessage() {
        // Set before load so the dispatcher sees it when the ad call arrives.
        adCallFails = true

        load()
        waitFor { "adCallError" in types() }

        val error = logs.first { it.optString("type") == "adCallError" }.getJSONObject("error")
        // The logged URL starts with the ad-call address built from the configured base URL.
        assertTrue(error.toString(), error.getString("adCallUrl").startsWith(server.url("/ads/ac?").toString()))
        // adCallJsonMessage holds the request body as a JSON string, so it is parsed again to read
        // sdkversionid.
        assertEquals(SASLibraryInfo.databaseVersionId, JSONObject(error.getString("adCallJsonMessage")).getInt("sdkversionid"))
    }

    @Test
    fun nothingIsPostedWhenTheLevelIsNone() {
        // The served configuration then sets the minimum level to "none".
        minLogLevel = "none"

        assertEquals(SASException.Type.AD_LOADING_ERROR, load().type)
        // No event can signal that nothing was posted, so a fixed pause gives any log post time to
        // arrive.
        Thread.sleep(500)

        // Only the configuration and the ad call reach the server.
        assertEquals(2, server.requestCount)
        // Nothing reached the log branch of the dispatcher.
        assertTrue(logs.isEmpty())
    }
}
