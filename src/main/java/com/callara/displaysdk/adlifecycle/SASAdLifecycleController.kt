/*
 * Declares the internal contract that drives an ad through its lifecycle: configuration with the
 * ad and remote config, load notification, viewability tracking, expanding, closing and unloading,
 * orientation, clicks and impressions, and audio playback. Observers are exposed as list-typed var
 * properties, so callers subscribe by assigning a whole new list.
 */
package com.callara.displaysdk.adlifecycle

import android.view.View
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityManagerListener
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.model.SASBaseAd

/**
 * Extending SCSViewabilityManagerListener means every implementation also receives viewability
 * manager callbacks.
 */
interface SASAdLifecycleController : SCSViewabilityManagerListener {

    // Configuration lifecycle
    suspend fun configure(baseAd: SASBaseAd, remoteConfig: SCSRemoteConfig)
    fun setAdViewController(adViewController: SASAdViewController)

    // Ad loading lifecycle
    fun onAdLoaded()

    // Ad viewability tracking lifecycle
    fun setupViewabilityManager(view: View)
    fun startViewabilityTracking()
    /**
     * The flag chooses whether viewability monitoring stops as well as tracking.
     */
    fun stopViewabilityTracking(stopViewabilityMonitoringAsWell: Boolean)
    var viewabilityChangedListeners: List<((SCSViewabilityStatus) -> Unit)>
    fun onVideoEvent(videoEvent: SCSConstants.VideoEvent, time: Long)
    fun playbackProgressedToTime(time: Long)

    // Ad view lifecycle
    fun expandAdView(animate:Boolean = false)
    fun closeAdView(animate:Boolean = false)
    fun unloadAd(placeholderView: View?)

    // Orientation lifecycle
    fun onAppOrientationChange(orientation: Int)
    /**
     * Being nullable, this holds at most one orientation listener at a time.
     */
    var orientationChangedListener: ((orientation: Int, isLocked: Boolean) -> Unit)?

    // Ad view state lifecycle
    var stateChangeListenerList: List<StateChangeListener>
    fun onAdViewExpanded()
    fun onAdViewFailedToExpand(e: Exception)
    fun onAdViewCollapsed()
    interface StateChangeListener {
        fun onAdViewExpanded()
        fun onAdViewFailedToExpand(reason: Exception)
        fun onAdViewCollapsed()
    }

    // Ad click lifecycle
    fun trackClick()
    /**
     * This suspends and returns a Boolean; url is optional and defaults to null.
     */
    suspend fun onAdClicked(url: String? = null): Boolean
    fun onImpression()

    // Ad audio playback lifecycle
    var audioPlaybackListenerList: List<AudioPlaybackListener>
    fun onAudioPlaybackStart()
    fun onAudioPlaybackStop()
    interface AudioPlaybackListener {
        fun onAudioPlaybackStart()
        fun onAudioPlaybackStop()
    }
 }
