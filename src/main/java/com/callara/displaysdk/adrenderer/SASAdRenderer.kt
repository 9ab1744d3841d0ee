/*
 * Defines what every ad renderer provides: the selector hands out a renderer, the lifecycle
 * controller is passed in through onAdLifecycleConfigured, renderAd then produces the ad View,
 * setMuted applies audio state where supportsMute allows it, and onDestroy ends its use.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.view.View
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController

/**
 * Because renderAd is a suspending function, callers must invoke it from a coroutine;
 * SASAdRendererSelectorImpl returns HTML, VPAID or native video implementations of this interface.
 */
interface SASAdRenderer {

    /**
     * Return the mute capacity of a renderer
     * @return true is the renderer support the mute/un-mute between ads
     */
    val supportsMute: Boolean

    /**
     * Renders, controls and cleans an ad view.
     * @param context The context
     * @return the ad view
     */
    suspend fun renderAd(context: Context): View

    /**
     * Called when the adLifecycleController has been created, before calling the onCreate method.
     * This should be called so the renderer can prepare to handle the ad events, before continuing with the onCreate call
     * @param adLifecycleController the controller of the ad
     */
    fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController)

    /**
     * Set mute states of the ad
     * @param isMuted : true to set the ad muted otherwise false
     * @param trackEvents : true to keep the mute/unmute callbacks ad events
     */
    fun setMuted(isMuted: Boolean, trackEvents: Boolean)

    /**
     * clean up the renderer by cleaning the internal object and remove possible leaks
     */
    fun onDestroy()
}
