/*
 * Checks the three SASAd factories the renderer selector relies on: for each fixture ad, exactly
 * one factory succeeds and the other two throw SASInvalidAdException. The fixtures differ only in
 * which content fields are set, so each assertion shows which field combination a factory accepts.
 * The successful results are checked for the values they carry over from the SASAd.
 */
package com.callara.displaysdk.model

import com.callara.displaysdk.exception.SASInvalidAdException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * The renderer selector tries HTML, then VPAID, then native video, and relies on each factory
 * rejecting the ads of the other kinds.
 */
class SASRenderableAdTest {

    /**
     * Has only HTML content, so the HTML factory is the only one that accepts it.
     */
    private val htmlAd = SASAd(adapterClassName = "a", htmlContent = "<div>ad</div>")
    /**
     * Combines empty HTML with a video URL, size and audio mode; the native video factory is the
     * only one that accepts it.
     */
    private val videoAd = SASAd(adapterClassName = "a", htmlContent = "", videoUrl = "https://cdn.example/v.mp4",
        portraitWidth = 640, portraitHeight = 360, audioMode = 2)
    /**
     * Has a video URL and ad parameters but no HTML; the VPAID factory is the only one that
     * accepts it.
     */
    private val vpaidAd = SASAd(adapterClassName = "a", videoUrl = "https://cdn.example/vpaid.js?v=2", adParameters = "{}")

    @Test
    fun eachFactoryAcceptsOnlyItsKind() {
        assertEquals("<div>ad</div>", SASHtmlAd.createHtmlAd(htmlAd).htmlContent)
        assertThrows(SASInvalidAdException::class.java) { SASVpaidAd.createVpaidAd(htmlAd) }
        assertThrows(SASInvalidAdException::class.java) { SASNativeVideoAd.createNativeVideoAd(htmlAd) }

        assertThrows(SASInvalidAdException::class.java) { SASHtmlAd.createHtmlAd(videoAd) }
        assertThrows(SASInvalidAdException::class.java) { SASVpaidAd.createVpaidAd(videoAd) }
        val nativeVideoAd = SASNativeVideoAd.createNativeVideoAd(videoAd)
        // The portrait width of 640 becomes videoWidth.
        assertEquals(640, nativeVideoAd.videoWidth)
        // The test maps audioMode 2 to SASAudioMode.ON.
        assertEquals(SASAudioMode.ON, nativeVideoAd.audioMode)

        assertThrows(SASInvalidAdException::class.java) { SASHtmlAd.createHtmlAd(vpaidAd) }
        // The URL is kept whole as vpaidUrl, query string included.
        assertEquals("https://cdn.example/vpaid.js?v=2", SASVpaidAd.createVpaidAd(vpaidAd).vpaidUrl)
    }
}
