/*
 * Connects native ad state to the page's window.mraidbridge JavaScript object and routes mraid:
 * URLs from the page to the ad lifecycle. Every setter builds one JavaScript call string and
 * passes it to evaluateJavascriptAsync. That method launches the call on its own coroutine and
 * nothing waits for it. The commands expand, unload and close reach the lifecycle controller only
 * after onAdLifecycleConfigured has stored it.
 */
package com.callara.displaysdk.adrenderer.util

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adrenderer.SASAdRenderer
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.util.SASConstants

import java.net.URI

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Implementation of the `SASMraidController` interface that handles MRAID (Mobile Rich Media Ad Interface Definitions)
 * operations.
 *
 * This class processes MRAID commands and interactions between the ad content and native environment.
 *
 * @property adRenderer The SAS ad renderer.
 */
internal class SASMraidControllerImpl(
        private val webViewHandler: SASWebViewHandler,
        private val adRenderer: SASAdRenderer
) : SASMraidController {
    /**
     * Null until onAdLifecycleConfigured runs; because processMraidCommand uses ?. calls, commands
     * received before then are accepted but do nothing.
     */
    private var adLifecycleController: SASAdLifecycleController? = null


    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) {
        this.adLifecycleController = adLifecycleController
    }

    override fun setMraidEnv(sdkVersion: String, appId: String, ifa: String, limitAdTracking: Boolean, coppa: Boolean) {
        // String values are inserted between single quotes exactly as given, and both flags print
        // as JavaScript booleans, e.g. setEnv('1.0','app','id',false,true);.
        evaluateJavascriptAsync("window.mraidbridge.setEnv('$sdkVersion','$appId','$ifa',$limitAdTracking,$coppa);")
    }

    override fun notifyMraidReady() {
        evaluateJavascriptAsync("window.mraidbridge.notifyReadyEvent();")
    }

    override fun notifyCloseEvent() {
        evaluateJavascriptAsync("window.mraidbridge.notifyCloseEvent();")
    }

    override fun viewabilityUpdated(viewabilityStatus: SCSViewabilityStatus) {
        // Converts the fraction to a 0–100 value and forces it to 0 when the status is not
        // viewable; a fraction of 0.5 becomes 50.0.
        val percentage = if (viewabilityStatus.isViewable) viewabilityStatus.percentage * 100 else 0.0
        val visibleRect = if (percentage > 0) {
            // Bounds are divided by the display density and rounded, converting pixel values to
            // density-independent units; left 300 at density 3.0 gives x 100.
            val density = webViewHandler.webView.context.resources.displayMetrics.density
            val x = (viewabilityStatus.relativeVisibleBounds.left / density).roundToInt()
            val y = (viewabilityStatus.relativeVisibleBounds.top / density).roundToInt()
            val width = (viewabilityStatus.relativeVisibleBounds.width() / density).roundToInt()
            val height = (viewabilityStatus.relativeVisibleBounds.height() / density).roundToInt()
            "{x:$x,y:$y,width:$width,height:$height}"
        } else {
            "null" // if not visible, we don't need to provide visibleRect
        }
        // Always an empty list, so no occluding rectangles are ever reported.
        val covered = "[]"
        evaluateJavascriptAsync("window.mraidbridge.onExposureChanged($percentage,$visibleRect,$covered);")

    }

    override fun processMraidCommand(url: String): Boolean {
        val uri = URI(url)
        var isMraidCommand = false
        if (uri.scheme == "mraid") {
            isMraidCommand = true
            when (uri.host) {
                "expand" -> {
                    adLifecycleController?.expandAdView()
                }

                "unload" -> {
                    adLifecycleController?.unloadAd(null)
                }

                "close" -> {
                    adLifecycleController?.closeAdView()
                }
            }
        }
        return isMraidCommand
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
     * Each script gets a new coroutine in scriptScope because the handler's evaluateJavascript
     * suspends. The caller returns at once and the result string is discarded; the scripts start in
     * call order.
     */
    private fun evaluateJavascriptAsync(script: String) {
        scriptScope.launch {
            webViewHandler.evaluateJavascript(script)
        }
    }
}
