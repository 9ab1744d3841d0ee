/*
 * Feeds SASAdResponseParserImpl one JSON ad response and checks the SASAd fields it yields. The
 * response holds two mediation entries and a main ad. The remote logger is a dynamic Proxy that
 * records each invoked method name and returns null, so the tests can check which logging call
 * happened. The second test reuses the response with its ad object removed to see noAdUrl kept,
 * and the third passes non-JSON to see the failure path.
 */
package com.callara.displaysdk.adprovider

import com.callara.displaysdk.exception.SASJSONException
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SASAdResponseParserImplTest {

    /**
     * Filled by the proxy handler in call order and compared whole in the JSON error test, so any
     * extra logger call would fail it.
     */
    private val loggedCalls = mutableListOf<String>()
    /**
     * Returning null from the handler suits methods returning Unit or objects; a method with a
     * primitive return type called through this proxy would throw NullPointerException.
     */
    private val remoteLoggerManager = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(SASRemoteLoggerManager::class.java)
    ) { _, method, _ -> loggedCalls.add(method.name); null } as SASRemoteLoggerManager

    /**
     * The second mediation entry lacks androidAdapterClassName and is expected to be dropped. The
     * main ad gives closeAppearanceDelay and duration in seconds, impUrls as one comma-separated
     * string, and a trackEvents urlTemplate with an [eventName] placeholder.
     */
    private val response = """
        {
          "noAdUrl": "https://mobile.adserver.example/noad",
          "mediationAds": [
            { "androidAdapterClassName": "com.callara.displaysdk.mediation.Adapter", "formatType": 1,
              "insertionId": "m-1", "impUrl": "https://pixel.example/m-imp",
              "mediationAndroidAdapterClassName": "com.thirdparty.Interstitial", "sdkId": 7, "sdkName": "ThirdSdk",
              "placementConfig": { "placementInfo": "unit=42" }, "width": 320, "height": 480 },
            { "formatType": 1, "sdkName": "NoAdapterClass" }
          ],
          "ad": {
            "androidAdapterClassName": "com.callara.displaysdk.ad.interstitial.SASInterstitialAdapterImpl",
            "formatType": 1, "html": "<div>ad</div>",
            "impUrls": "https://pixel.example/imp1,https://pixel.example/imp2",
            "countClickUrl": "https://pixel.example/click", "clickUrl": "https://advertiser.example/landing",
            "adLoaded": [ { "trackUrl": "https://pixel.example/loaded" } ],
            "closeAppearanceDelay": 3, "duration": 10,
            "extraParameters": { "insertionId": "main-1" },
            "native": {
              "title": "Title", "body": "Body", "callToAction": "Install", "sponsored": "Advertiser", "rating": 4.5,
              "icon": { "url": "https://cdn.example/icon.png", "width": 40, "height": 40 },
              "coverImage": { "url": "https://cdn.example/cover.png", "width": 1200, "height": 627 },
              "trackEvents": { "urlTemplate": "https://pixel.example/ev/[eventName]" }
            },
            "bidding": { "price": { "cpm": 1.25, "currency": "EUR" } },
            "dsa": { "behalf": "Advertiser", "paid": "Advertiser", "adrender": 0, "pubrender": 1,
                     "transparency": [ { "domain": "dsp.example", "dsaparams": [1, 2] } ] }
          }
        }
    """.trimIndent()

    @Test
    fun parsesMediationAndMainAdUnderTheirRealNames() {
        val adResponse = SASAdResponseParserImpl().parseResponse(response, remoteLoggerManager, true)

        // The entry without androidAdapterClassName is dropped; the main ad follows the mediation ad.
        assertEquals(2, adResponse.ads.size)
        // The JSON carries a noAdUrl, yet it is expected to be null once a main ad parses;
        // keepsNoAdUrlWhenOnlyMediationAdsParse covers the other case.
        assertNull(adResponse.noAdUrl)

        val mediationAd = adResponse.ads[0]
        // formatType 1 in the JSON maps to INTERSTITIAL.
        assertEquals(SASAdFormatType.INTERSTITIAL, mediationAd.formatType)
        assertEquals("com.thirdparty.Interstitial", mediationAd.mediationAdapterClassName)
        // The placementInfo string inside placementConfig becomes the server-side parameters
        // string unchanged.
        assertEquals("unit=42", mediationAd.mediationServerSideParametersString)
        assertEquals("ThirdSdk", mediationAd.mediationSdkName)
        assertEquals(listOf("https://pixel.example/m-imp"), mediationAd.impressionPixelUrls)

        val mainAd = adResponse.ads[1]
        assertEquals("main-1", mainAd.insertionId)
        assertEquals("<div>ad</div>", mainAd.htmlContent)
        // The single comma-separated impUrls string becomes a two-element list in the same order.
        assertEquals(listOf("https://pixel.example/imp1", "https://pixel.example/imp2"), mainAd.impressionPixelUrls)
        assertEquals(listOf("https://pixel.example/loaded"), mainAd.adLoadedPixelUrls)
        assertEquals(listOf("https://pixel.example/click"), mainAd.clickPixelUrls)
        assertEquals("https://advertiser.example/landing", mainAd.clickThroughUrl)
        // Seconds become milliseconds: closeAppearanceDelay 3 gives 3000, and duration 10 gives
        // 10000.
        assertEquals(3000, mainAd.closeButtonAppearanceDelay)
        assertEquals(10000, mainAd.interstitialDuration)
        assertEquals("Title", mainAd.nativeAdTitle)
        assertEquals("Advertiser", mainAd.nativeAdAdvertiser)
        assertEquals(4.5, mainAd.nativeAdRating!!, 0.0)
        assertEquals("https://cdn.example/cover.png", mainAd.nativeAdCoverImageUrl)
        assertEquals(40, mainAd.nativeAdIconImageWidth)
        assertEquals("https://pixel.example/ev/click", mainAd.videoTrackingEvents!!.first().getEventUrl())
        assertEquals(1.25, mainAd.biddingPriceCpm!!, 0.0)
        assertEquals("EUR", mainAd.biddingPriceCurrency)
        assertEquals("dsp.example", mainAd.dsaConfig!!.transparency.single().domain)
        // rawConfig keeps the whole dsa object as a JSON string, so fields the typed config does
        // not expose, such as behalf, stay readable.
        assertEquals("Advertiser", org.json.JSONObject(mainAd.dsaConfig!!.rawConfig).getString("behalf"))
    }

    @Test
    fun keepsNoAdUrlWhenOnlyMediationAdsParse() {
        // Removing only the ad key keeps noAdUrl and both mediation entries, so one ad remains
        // once the entry without an adapter class is dropped.
        val withoutMainAd = org.json.JSONObject(response).apply { remove("ad") }.toString()

        val adResponse = SASAdResponseParserImpl().parseResponse(withoutMainAd, remoteLoggerManager, false)

        assertEquals(1, adResponse.ads.size)
        assertEquals("https://mobile.adserver.example/noad", adResponse.noAdUrl)
    }

    @Test
    fun invalidJsonIsLoggedAndRethrownAsSASJSONException() {
        assertThrows(SASJSONException::class.java) {
            SASAdResponseParserImpl().parseResponse("<html>", remoteLoggerManager, false)
        }
        // Exactly one logger call, logJsonParsingError, must have happened before the exception
        // reached the caller.
        assertEquals(listOf("logJsonParsingError"), loggedCalls)
    }
}
