/*
 * Turns each MRAID setter into a script call on window.mraidbridge, with the arguments written
 * directly into the script text. Each script runs on a fresh background coroutine through
 * SASWebViewHandler. Going the other way, mraid: URLs are parsed into close, expand or unload
 * calls on the lifecycle controller. That controller is the only mutable state and is set by
 * onAdLifecycleConfigured.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.util.SASConstants
import java.net.URI
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SASMraidControllerImpl(
    private val webViewHandler: SASWebViewHandler,
    private val adRenderer: SASAdRenderer) : SASMraidController {

    /**
     * Stays null until onAdLifecycleConfigured runs; until then mraid: commands are still reported
     * as handled, but the safe calls make them do nothing.
     */
    private var adLifecycleController: SASAdLifecycleController? = null

    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
        this.adLifecycleController = adLifecycleController
    }

    override fun setMraidEnv(sdkVersion: String, appId: String, ifa: String, limitAdTracking: Boolean, coppa: Boolean) {
        evaluateJavascriptAsync("window.mraidbridge.setEnv('$sdkVersion','$appId','$ifa',$limitAdTracking,$coppa);")
    }

    override fun notifyMraidReady() {
        evaluateJavascriptAsync("window.mraidbridge.notifyReadyEvent();")
    }

    override fun notifyCloseEvent() {
        evaluateJavascriptAsync("window.mraidbridge.notifyCloseEvent();")
    }

    override fun viewabilityUpdated(viewabilityStatus: SCSViewabilityStatus) {
        // A non-viewable status reports 0.0 whatever its percentage; otherwise the percentage is
        // scaled by 100, so 0.5 is sent as 50.0.
        val exposurePercentage = with(viewabilityStatus) {
            if (isViewable) percentage * 100 else 0.0
        }

        // The rectangle is only built for positive exposure; otherwise the page gets the
        // JavaScript literal null.
        val visibleRectangle = if (exposurePercentage > 0) {
            // WebView needs the coordinates in DP and not in pixels.
            val density = webViewHandler.getWebView().context.resources.displayMetrics.density
            // Pixels are divided by density and rounded to the nearest integer, for example left
            // 301 px at density 2.0 gives 150.5, which becomes x 151.
            val x = (viewabilityStatus.relativeVisibleBounds.left / density).roundToInt()
            val y = (viewabilityStatus.relativeVisibleBounds.top / density).roundToInt()
            val width = (viewabilityStatus.relativeVisibleBounds.width() / density).roundToInt()
            val height = (viewabilityStatus.relativeVisibleBounds.height() / density).roundToInt()
            "{x:$x,y:$y,width:$width,height:$height}"

        } else {
            "null"
        }

        // The third argument is always an empty array.
        evaluateJavascriptAsync("window.mraidbridge.onExposureChanged($exposurePercentage,$visibleRectangle,[]);")
    }

    override fun processMraidCommand(url: String): Boolean {
        // The URI constructor throws URISyntaxException on a malformed string, and nothing here
        // catches it.
        val uri = URI(url)

        // Returning false tells the caller the URL is not an MRAID command.
        if (uri.scheme != "mraid") {
            return false
        }

        // Hosts other than close, expand and unload, including a null host, fall through and still
        // return true, so every mraid: URL counts as consumed.
        when (uri.host) {
            "close" -> {
                adLifecycleController?.closeAdView()
            }
            "expand" -> {
                adLifecycleController?.expandAdView()
            }
            "unload" -> {
                adLifecycleController?.unloadAd(null)
            }
        }

        return true
    }

    override fun setPlacementType(placementType: SASConstants.Mraid.PlacementType) {
        evaluateJavascriptAsync("window.mraidbridge.setPlacementType('${placementType.type}');")
    }

    override fun setCurrentAppOrientation(orientation: SASConstants.Mraid.Orientation, isLocked: Boolean) {
        evaluateJavascriptAsync("window.mraidbridge.setCurrentAppOrientation('${orientation.value}', $isLocked);")
    }

    override fun setScreenSize(width: Int, height: Int) {
        evaluateJavascriptAsync("window.mraidbridge.setScreenSize($width,$height);")
    }

    override fun setMaxSize(width: Int, height: Int) {
        evaluateJavascriptAsync("window.mraidbridge.setMaxSize($width,$height);")
    }

    override fun setCurrentPosition(x: Int, y: Int, width: Int, height: Int) {
        evaluateJavascriptAsync("window.mraidbridge.setCurrentPosition($x,$y,$width,$height);")
    }

    override fun setDefaultPosition(x: Int, y: Int, width: Int, height: Int) {
        evaluateJavascriptAsync("window.mraidbridge.setDefaultPosition($x,$y,$width,$height);")
    }

    /**
     * Runs the scripts one after another, in call order, so the page sees its environment and
     * sizes before the ready event.
     */
    private val scriptScope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    /**
     * Each call starts its own coroutine in scriptScope, which is tied to no lifecycle, so the
     * scripts are not cancelled with the ad and the value returned by evaluateJavascript is
     * dropped; the scripts start in call order.
     */
    private fun evaluateJavascriptAsync(script: String) {
        scriptScope.launch {
            webViewHandler.evaluateJavascript(script)
        }
    }
}
