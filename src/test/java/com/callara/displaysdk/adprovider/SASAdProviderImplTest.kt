/*
 * Drives SASInterstitialManager loads against StandInServer and checks how failed ad calls reach
 * the listener. setUp starts and clears StandInServer before configuring SASConfiguration, so each
 * test sees only its own recorded requests. loadInterstitial then waits until the listener records
 * failedToLoad, and each test reads the recorded exception type.
 */
package com.callara.displaysdk.adprovider

import com.callara.displaysdk.ad.interstitial.InterstitialListenerRecorder
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.standin.StandInServer
import com.callara.displaysdk.util.SASConfiguration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SASAdProviderImplTest {

    private val app = RuntimeEnvironment.getApplication()
    private val listener = InterstitialListenerRecorder()

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.clear()
        SASConfiguration.configure(app)
    }

    private fun loadInterstitial(pageId: Long) {
        // The page id is the only input that differs between the two tests, so it alone decides
        // which failure follows.
        SASInterstitialManager(app, SASAdPlacement(104808, pageId, 12167)).apply { interstitialManagerListener = listener }.loadAd()
        // Both tests expect a failure, so the helper waits for failedToLoad rather than loaded.
        listener.await("failedToLoad")
    }

    @Test
    fun anEmptyAdCallBodyEndsInNoAd() {
        loadInterstitial(700501)
        assertEquals(SASException.Type.NO_AD, listener.exception?.type)
    }

    @Test
    fun aResponseOfAnotherFormatEndsInInvalidFormatAndFiresItsNoAdUrl() {
        loadInterstitial(700502)
        assertEquals(SASException.Type.INVALID_FORMAT_TYPE, listener.exception?.type)
        // The invalid-format failure must also request the no-ad pixel path, which is awaited only
        // after the exception type has been checked.
        StandInServer.await("no-ad pixel") { it.getString("path") == "/pixel/h5-noad" }
    }
}
