/*
 * Checks how SASVastProcessorImpl.processAdsIfNeeded turns VAST markup or a VAST URL on a SASAd
 * into the ad's video URL, click-through, pixels and tracking events. inline() builds an InLine
 * VAST document whose pixel and tracking URLs point at MockWebServer, so fired pixels and wrapper
 * fetches show up as recorded requests. remoteLoggerManager is a dynamic proxy that records the
 * VAST code of each logError call. setUp replaces the shared SCSPixelManager before each test, so
 * every test gets a new instance made with the application context.
 */
package com.callara.displaysdk.vast

import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SASVastProcessorImplTest {

    private val server = MockWebServer()
    /**
     * VAST codes taken from logError calls, in call order.
     */
    private val loggedVastCodes = mutableListOf<Int>()
    /**
     * Every method of the proxy returns null; for logError it first records the third argument as
     * an Int.
     */
    private val remoteLoggerManager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SASRemoteLoggerManager::class.java)) { _, method, args ->
        if (method.name == "logError") loggedVastCodes += args[2] as Int
        null
    } as SASRemoteLoggerManager

    @Before
    fun setUp() {
        server.start()
        // Releasing and recreating the shared instance gives each test a new pixel manager.
        SCSPixelManager.releaseSharedInstance()
        SCSPixelManager.getSharedInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Absolute URL on the test server for the given path.
     */
    private fun url(path: String) = server.url(path).toString()

    /**
     * The template mixes CDATA and plain URLs, has a tracking event acceptInvitation that the
     * merge drops, and a skip offset of five seconds; only the media files change between tests.
     */
    private fun inline(mediaFiles: String) = """<?xml version="1.0" encoding="UTF-8"?>
        <VAST version="4.1"><Ad id="1"><InLine>
          <Impression><![CDATA[${url("/vast-impression")}]]></Impression>
          <Error><![CDATA[${url("/vast-error?code=[ERRORCODE]")}]]></Error>
          <Creatives><Creative><Linear skipoffset="00:00:05">
            <TrackingEvents>
              <Tracking event="start"><![CDATA[${url("/start")}]]></Tracking>
              <Tracking event="pause">${url("/pause")}</Tracking>
              <Tracking event="acceptInvitation">${url("/unsupported")}</Tracking>
            </TrackingEvents>
            <VideoClicks>
              <ClickThrough>https://advertiser.example/landing</ClickThrough>
              <ClickTracking>${url("/vast-click")}</ClickTracking>
            </VideoClicks>
            <MediaFiles>$mediaFiles</MediaFiles>
          </Linear></Creative></Creatives>
        </InLine></Ad></VAST>"""

    private fun process(ad: SASAd) = runBlocking {
        // processAdsIfNeeded suspends, so it runs inside runBlocking and returns the list of
        // processed ads.
        SASVastProcessorImpl(null, 5000).processAdsIfNeeded(listOf(ad), remoteLoggerManager)
    }

    @Test
    fun anInlineVastIsMergedIntoTheAd() {
        // An HLS streaming file comes before a progressive MP4 one, and the test expects the MP4
        // to be chosen.
        val markup = inline("""
            <MediaFile delivery="streaming" type="application/x-mpegURL" width="640" height="360">https://cdn.example/video.m3u8</MediaFile>
            <MediaFile delivery="progressive" type="video/mp4" width="640" height="360" bitrate="800">https://cdn.example/video.mp4</MediaFile>""")
        // The ad already has a click pixel of its own; FOLLOW_VAST_POLICY lets the VAST skip
        // offset decide the skip policy.
        val ad = SASAd("adapter", vastMarkup = markup, clickPixelUrls = listOf("https://ad.example/click"), skipPolicy = SASAd.Companion.SkipPolicy.FOLLOW_VAST_POLICY)

        val merged = process(ad).single()

        assertEquals("https://cdn.example/video.mp4", merged.videoUrl)
        assertEquals("https://advertiser.example/landing", merged.clickThroughUrl)
        // The ad's own click pixel stays first and the VAST ClickTracking URL is added after it.
        assertEquals(listOf("https://ad.example/click", url("/vast-click")), merged.clickPixelUrls)
        assertEquals(listOf(url("/vast-impression")), merged.impressionPixelUrls)
        // start and pause are kept in document order, and acceptInvitation is dropped.
        assertEquals(listOf("start" to url("/start"), "pause" to url("/pause")), merged.videoTrackingEvents!!.map { it.getEventName() to it.getEventUrl() })
        assertTrue(merged.videoTrackingEvents!![0].isEventConsumable())
        // The skip offset 00:00:05 becomes a close-button delay of 5000 ms.
        assertEquals(5000, merged.closeButtonAppearanceDelay)
        // With FOLLOW_VAST_POLICY, the presence of a skip offset makes the ad SKIPPABLE.
        assertEquals(SASAd.Companion.SkipPolicy.SKIPPABLE, merged.skipPolicy)
        // The [ERRORCODE] macro stays unreplaced in the stored error pixel.
        assertEquals(listOf(url("/vast-error?code=[ERRORCODE]")), merged.vastErrorPixelUrls)
    }

    @Test
    fun aVastWithoutUsableMediaIsDroppedAndFiresItsErrorPixel() {
        // The only media file is FLV, which the processor does not accept.
        val markup = inline("""<MediaFile delivery="progressive" type="video/x-flv" width="640" height="360">https://cdn.example/video.flv</MediaFile>""")

        // The ad is dropped, so the result list is empty.
        assertTrue(process(SASAd("adapter", vastMarkup = markup)).isEmpty())
        // The error pixel is fired with [ERRORCODE] replaced by 403.
        assertEquals("/vast-error?code=403", server.takeRequest(5, TimeUnit.SECONDS)?.path)
        // The same code is reported once to the remote logger.
        assertEquals(listOf(403), loggedVastCodes)
    }

    @Test
    fun aWrapperFromTheVastUrlIsFollowedAndItsTrackingJoined() {
        val inlineMarkup = inline("""<MediaFile delivery="progressive" type="video/mp4" width="640" height="360">https://cdn.example/video.mp4</MediaFile>""")
        // The first enqueued response answers the /wrapper fetch and points at /inline through
        // VASTAdTagURI, with a [CACHEBUSTING] macro.
        server.enqueue(MockResponse().setBody("""<VAST version="4.1"><Ad><Wrapper>
            <Impression>${url("/wrapper-impression")}</Impression>
            <VASTAdTagURI><![CDATA[${url("/inline?cb=[CACHEBUSTING]")}]]></VASTAdTagURI>
            <Creatives><Creative><Linear><TrackingEvents><Tracking event="complete">${url("/wrapper-complete")}</Tracking></TrackingEvents></Linear></Creative></Creatives>
            </Wrapper></Ad></VAST>"""))
        // The second response answers the fetch of the wrapper's VASTAdTagURI.
        server.enqueue(MockResponse().setBody(inlineMarkup))

        // No markup is given, so the processor must fetch the wrapper and follow it to the inline
        // VAST.
        val merged = process(SASAd("adapter", vastUrl = url("/wrapper"))).single()

        assertEquals("https://cdn.example/video.mp4", merged.videoUrl)
        // The inline document's impression comes first, followed by the wrapper's.
        assertEquals(listOf(url("/vast-impression"), url("/wrapper-impression")), merged.impressionPixelUrls)
        // The wrapper's complete event is added after the inline tracking events.
        assertEquals(url("/wrapper-complete"), merged.videoTrackingEvents!!.last().getEventUrl())
        // Discards the recorded /wrapper fetch.
        server.takeRequest()
        // The [CACHEBUSTING] macro is replaced by eight digits before the inline VAST is fetched.
        assertTrue(server.takeRequest().path!!.matches(Regex("/inline\\?cb=\\d{8}")))
    }
}
