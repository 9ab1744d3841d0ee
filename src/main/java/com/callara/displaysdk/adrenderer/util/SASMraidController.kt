package com.callara.displaysdk.adrenderer.util

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.util.SASConstants

/**
 * Interface that defines the contract for MRAID (Mobile Rich Media Ad Interface Definitions)
 * controller implementations.
 */
internal interface SASMraidController {
    /**
     * Called when the AdLifecycleController has been configured, to provide it to the controller.
     *
     * @param adLifecycleController The configured SASAdLifecycleController instance.
     */
    fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController)

    /**
     * Sets the MRAID environment variables.
     *
     * @param sdkVersion The version of the SDK.
     * @param appId The application ID.
     * @param ifa The advertising identifier.
     * @param limitAdTracking Indicates if there is ad tracking limitation.
     * @param coppa Indicates if the app is suitable for children under COPPA rules.
     */
    fun setMraidEnv(sdkVersion: String, appId: String, ifa: String, limitAdTracking: Boolean, coppa: Boolean)

    /**
     * Notifies the MRAID bridge that the ad is ready.
     */
    fun notifyMraidReady()

    /**
     * Notifies the MRAID bridge that the ad is closed.
     */
    fun notifyCloseEvent()

    /**
     * Called by the SDK when the WebView's viewability has been updated.
     *
     * @param viewabilityStatus The viewability status to be transmitted.
     */
    fun viewabilityUpdated(viewabilityStatus: SCSViewabilityStatus)

    /**
     * Processes the MRAID command provided.
     * This method parses the URL to determine the desired MRAID action, then performs the appropriate action.
     * @param url The URL string that potentially contains an MRAID command.
     * @return `true` if the URL was processed as an MRAID command; `false` otherwise.
     */
    fun processMraidCommand(url: String): Boolean

    /**
     * Sets the placement type of the MRAID ad.
     *
     * @param placementType The placement type to be set.
     */
    fun setPlacementType(placementType: SASConstants.Mraid.PlacementType)

    /**
     * Sets the current orientation of the application.
     *
     * @param orientation The orientation to be set.
     * @param isLocked Tells if the current orientation is locked or not.
     */
    fun setCurrentAppOrientation(orientation: SASConstants.Mraid.Orientation, isLocked: Boolean)

    /**
     * Sets the screen size in the MRAID bridge.
     *
     * @param width The width of the screen.
     * @param height The height of the screen.
     */
    fun setScreenSize(width: Int, height: Int)

    /**
     * Sets the maximum size in the MRAID bridge.
     *
     * @param width The maximum width.
     * @param height The maximum height.
     */
    fun setMaxSize(width: Int, height: Int)

    /**
     * Sets the current position in the MRAID bridge.
     *
     * @param x The x-coordinate of the current position.
     * @param y The y-coordinate of the current position.
     * @param width The width of the current position.
     * @param height The height of the current position.
     */
    fun setCurrentPosition(x: Int, y: Int, width: Int, height: Int)

    /**
     * Sets the default position in the MRAID bridge.
     *
     * @param x The x-coordinate of the default position.
     * @param y The y-coordinate of the default position.
     * @param width The width of the default position.
     * @param height The height of the default position.
     */
    fun setDefaultPosition(x: Int, y: Int, width: Int, height: Int)
}
