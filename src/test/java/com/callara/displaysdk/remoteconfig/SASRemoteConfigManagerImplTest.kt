/*
 * Checks SASRemoteConfigManagerImpl with its delegate SCSRemoteConfigManager pointed at
 * MockWebServer. A fetched configuration supplies the network id, the ad-call base URL and the
 * extra parameters that SASAdCallManagerImpl uses in a real ad call. A fetched configuration is
 * reused for its TTL unless a refresh is forced, and an HTTP 500 returns DEFAULT_CONFIG.
 * MockWebServer serves enqueued responses in request order, so each test enqueues exactly one
 * response per request it expects.
 */
package com.callara.displaysdk.remoteconfig

import android.content.Context
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManager
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManagerListener
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.network.SASAdCallManagerImpl
import com.callara.displaysdk.network.SASAdRequestInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.util.SASConfiguration
import com.callara.displaysdk.util.SASConstants
import com.callara.displaysdk.util.SASLibraryInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Issue 6: the remote configuration fetched for a site drives the ad call, and a failed fetch
 * gives the default configuration.
 */
@RunWith(RobolectricTestRunner::class)
class SASRemoteConfigManagerImplTest {

    private val server = MockWebServer()
    /**
     * The Robolectric application serves as the context for the SDK initialisation and for every
     * manager the tests build.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    // The default delegate factory, pointed at the local server instead of the config host.
    private val remoteConfigManager = SASRemoteConfigManagerImpl(context, delegateRemoteConfigManagerFactory = { ctx, listener ->
        SCSRemoteConfigManager(
            ctx, listener, server.url("/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER").toString(), null,
            SASLibraryInfo.databaseVersionId, SASConstants.RemoteConfig.DEFAULT_CONFIG
        )
    })

    @Before
    fun setUp() {
        // Initialises the core SDK with the application context before any manager in the test is
        // used.
        SCSUtil.initSDK(context)
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun fetchedConfigurationDrivesTheAdCall() {
        // The ad-call base URL points back at the same server, so the test can record the ad call
        // too.
        val baseUrl = server.url("/ads").toString()
        // The first response answers the configuration fetch; it sets a numeric GET extra, gnum,
        // next to a string one, and also sets a POST extra and an iabFrameworks array.
        server.enqueue(MockResponse().setBody("""{ "TTL": 3600, "smart": { "networkId": 42, "adCallBaseURL": "$baseUrl",
            "adCallAdditionalParameters": { "get": { "gkey": "gvalue", "gnum": 3 }, "post": { "pkey": "pvalue" }, "iabFrameworks": [1, 2] } } }"""))
        // The second response answers the ad call; its empty body is never checked.
        server.enqueue(MockResponse().setBody("{}"))

        val remoteConfig = runBlocking { remoteConfigManager.getRemoteConfig(104808) }
        // Both placeholders in the configured URL are replaced, the first by the database version
        // id and the second by the site id 104808.
        assertEquals("/api/config/${SASLibraryInfo.databaseVersionId}/104808", server.takeRequest().path)
        // The network id 42 in the JSON comes back as a Long.
        assertEquals(42L, remoteConfig.smartConfig.networkId)

        // The ad call as the provider makes it with that configuration.
        val contextInfo = SASContextInfo(
            SASLibraryInfo, SCSLibraryInfo.getSharedInstance(), SCSDeviceInfo, SCSIdentity(context, null),
            SCSAppUtil.getSharedInstance(context), SCSNetworkInfo.networkType
        )
        runBlocking {
            // performAdCall suspends, so it runs inside runBlocking; only the request it sends is
            // checked.
            SASAdCallManagerImpl(contextInfo).performAdCall(
                SASAdRequestInfo(SASAdPlacement(104808, 663264, 12167), null), remoteConfig,
                SASRemoteLoggerManagerImpl(SASAdFormatType.INTERSTITIAL, contextInfo, SASConfiguration)
            )
        }
        // Waits up to five seconds for the ad call; the !! turns a missing request into a failure.
        val adCall = server.takeRequest(5, TimeUnit.SECONDS)!!
        val path = adCall.path!!
        // The path is the base URL's /ads followed by /ac and a query that holds the string GET
        // extra and the site id.
        assertTrue(path, path.startsWith("/ads/ac?") && path.contains("gkey=gvalue") && path.contains("siteid=104808"))
        // Only string GET extras go in the query; POST extras and SDK parameters go in the body.
        assertTrue(path, !path.contains("gnum"))
        val body = adCall.body.readUtf8()
        // The body must hold the POST extra and the iabFrameworks array as JSON.
        assertTrue(body, body.contains("\"pkey\":\"pvalue\"") && body.contains("\"iabFrameworks\":[1,2]"))
    }

    @Test
    fun fetchedConfigurationIsKeptForItsTtlUnlessARefreshIsForced() {
        // Two identical responses are enqueued, but a cached configuration should leave the second
        // unused until the forced refresh.
        repeat(2) { server.enqueue(MockResponse().setBody("""{ "TTL": 3600, "smart": { "adCallBaseURL": "https://ads.example" } }""")) }

        runBlocking { repeat(2) { remoteConfigManager.getRemoteConfig(104809) } }
        // The second getRemoteConfig within the 3600-second TTL is answered without a request.
        assertEquals(1, server.requestCount)

        val refreshed = CountDownLatch(1)
        // A separate manager with a null default configuration counts down the latch only once a
        // fetch succeeds.
        SCSRemoteConfigManager(context, object : SCSRemoteConfigManagerListener {
            override fun onConfigurationFetched(remoteConfiguration: SCSRemoteConfig) = refreshed.countDown()
            override fun onConfigurationFetchFailed(e: Exception) = Unit
        }, server.url("/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER").toString(), null, SASLibraryInfo.databaseVersionId, null)
            .fetchRemoteConfiguration(104809, true)
        // await returns false if no fetch finishes within five seconds, and the assertion then
        // fails.
        assertTrue(refreshed.await(5, TimeUnit.SECONDS))
        assertEquals(2, server.requestCount)
    }

    @Test
    fun failedFetchGivesTheDefaultConfiguration() {
        // A 500 response makes the fetch fail.
        server.enqueue(MockResponse().setResponseCode(500))

        val remoteConfig = runBlocking { remoteConfigManager.getRemoteConfig(104808) }

        // assertSame requires the constant itself, not an equal copy.
        assertSame(SASConstants.RemoteConfig.DEFAULT_CONFIG, remoteConfig)
        assertEquals("https://mobile.adserver.example", remoteConfig.smartConfig.adCallBaseUrl)
    }
}
