/*
 * Declares the MRAID bridge between an ad's web view and the SDK. Calls go both ways: the setters
 * and notify methods push environment, size, position, orientation and viewability state into the
 * page, and processMraidCommand turns navigation URLs raised by the page into ad lifecycle
 * actions. onAdLifecycleConfigured supplies the lifecycle controller those actions are sent to.
 */
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.util.SASConstants

/**
 * Implementations decide how each value reaches the page; the interface fixes only which values
 * are sent and their units.
 */
internal interface SASMraidController {

    /**
     * Called when the ad lifecycle is configured to allow for communication from the renderer to the lifecycle.
     */
    fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController)

    /**
     * Called when the environment is ready to start sending commands to the web view.
     */
    fun setMraidEnv(sdkVersion: String, appId: String, ifa: String, limitAdTracking: Boolean, coppa: Boolean)

    /**
     * Called when the ad has been successfully loaded.
     */
    fun notifyMraidReady()

    /**
     * Called when the ad has been closed.
     */
    fun notifyCloseEvent()

    /**
     * Sends a change in the viewability status to the web view.
     */
    fun viewabilityUpdated(viewabilityStatus: SCSViewabilityStatus)

    /**
     * Processes a command from the web view.
     */
    fun processMraidCommand(url: String): Boolean

    /**
     * Set the placement type of the ad.
     */
    fun setPlacementType(placementType: SASConstants.Mraid.PlacementType)

    /**
     * Sets the current app orientation.
     */
    fun setCurrentAppOrientation(orientation: SASConstants.Mraid.Orientation, isLocked: Boolean)

    /**
     * Set local screen size.
     */
    fun setScreenSize(width: Int, height: Int)

    /**
     * Set max size.
     */
    fun setMaxSize(width: Int, height: Int)

    /**
     * Set local ad position.
     */
    fun setCurrentPosition(x: Int, y: Int, width: Int, height: Int)

    /**
     * Set default ad position
     */
    fun setDefaultPosition(x: Int, y: Int, width: Int, height: Int)

}
