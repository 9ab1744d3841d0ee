/*
 * Coordinates one ad's lifecycle. It fires loaded, impression and click pixels, drives viewability
 * and video event tracking, blocks clicks for a while after an expand, and passes expand,
 * collapse, audio and orientation events on to registered listeners. Most entry points queue their
 * work on a private one-at-a-time coroutine scope, so shared state and trackers are used by one
 * task at a time and in call order. configure must run exactly once before any method that asserts
 * configuration, and setAdViewController must be called before anything that forwards to the ad
 * view controller. Viewability status flows from the viewability manager into
 * onViewabilityStatusChange, then on to the event manager and the listeners.
 */
package com.callara.displaysdk.adlifecycle

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.view.View
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEvent
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventDefaultFactory
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityManager
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityManagerInterface
import com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager.SCSViewabilityStatus
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManagerInterface
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.model.SASBaseAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.tracking.video.SASVideoTrackingEventManager
import com.callara.displaysdk.tracking.video.SASVideoTrackingEventManagerImpl
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEventManager
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEventManagerImpl
import com.callara.displaysdk.util.SASClickThroughManager
import com.callara.displaysdk.util.SASClickThroughManagerImpl
import com.callara.displaysdk.util.SASConfiguration
import com.callara.displaysdk.util.SASConfigurationInterface
import com.callara.displaysdk.util.SASDisplayUtils
import com.callara.displaysdk.util.SASLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Every collaborator except the context, the click delay and the remote logger has a default, and
 * the factory parameters let other tracker implementations be supplied. The two display lambdas
 * are called on every orientation change.
 */
internal class SASAdLifecycleControllerImpl(
    private val context: Context,
    private val clickActivationDelayAfterExpand: Long,
    private var remoteLoggerManager: SASRemoteLoggerManager,
    private val pixelManager: SCSPixelManagerInterface =
        SCSPixelManager.getSharedInstance(context),
    private val clickThroughManager: SASClickThroughManager =
        SASClickThroughManagerImpl(context),
    private val viewabilityTrackingEventManagerFactory
        : (viewabilityEvents: List<SASViewabilityTrackingEvent>) -> SASViewabilityTrackingEventManager =
        { viewabilityEvents: List<SASViewabilityTrackingEvent> ->
            SASViewabilityTrackingEventManagerImpl(
                SCSTrackingEventDefaultFactory(viewabilityEvents)
            )
        },
    private var viewabilityManagerFactory
        : ((view: View) -> SCSViewabilityManagerInterface)? = null,
    private var videoTrackingEventManagerFactory
        : (videoEvents: List<SCSTrackingEvent>, iabFrameworksString: String?) -> SASVideoTrackingEventManager =
        { videoEvents: List<SCSTrackingEvent>, iabFrameworksString: String? ->
            SASVideoTrackingEventManagerImpl(
                SCSTrackingEventDefaultFactory(videoEvents),
                iabFrameworksString)
                           },
    private val isActivityOrientationLocked
        : (activity: Activity) -> Boolean =
        SASDisplayUtils::isActivityOrientationLocked,
    private val isDeviceRotationEnabled
        : (context: Context) -> Boolean =
        SASDisplayUtils::isDeviceRotationEnabled,
    private val sasConfiguration
        : SASConfigurationInterface = SASConfiguration
) : SASAdLifecycleController {
  // Reading this before setAdViewController throws UninitializedPropertyAccessException, which
  // affects trackClick, expandAdView, closeAdView and unloadAd.
  private lateinit var adViewController: SASAdViewController
  override fun setAdViewController(adViewController: SASAdViewController) {
    this.adViewController = adViewController
  }

  // Every launch and async below is queued on this one-at-a-time view of the shared IO threads, so
  // flags such as loadedCounted and impressionCounted are read and written by one task at a time,
  // and a discarded controller leaves no thread of its own behind.
  private val internalScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
  private var currentBaseAd: SASBaseAd? = null
  // Set inside the configure task rather than before launching it, while assertIsConfigured reads
  // it from whichever thread calls it.
  private var configuredCalled = false
  private var loadedCounted = false
  private var impressionCounted = false

  internal var viewabilityManager: SCSViewabilityManagerInterface? = null
  internal var viewabilityTrackingEventManager: SASViewabilityTrackingEventManager? = null
  private var videoTrackingEventManager: SASVideoTrackingEventManager? = null


  override var viewabilityChangedListeners: List<(viewabilityStatus: SCSViewabilityStatus) -> Unit> = arrayListOf()
  override var orientationChangedListener: ((deviceOrientation: Int, isOrientationBlocked: Boolean) -> Unit)? = null
  override var stateChangeListenerList: List<SASAdLifecycleController.StateChangeListener> = arrayListOf()
  override var audioPlaybackListenerList: List<SASAdLifecycleController.AudioPlaybackListener> = arrayListOf()

  // Stays at zero until the first expand, so an ad that never expanded is clickable as long as
  // clickActivationDelayAfterExpand is below the current epoch milliseconds.
  private var lastOnAdViewExpandedTimeStamp: Long = 0

  private fun assertIsConfigured() {
    if (!configuredCalled) {
      throw Exception("SASAdLifecycleControllerImpl should be configured before being used")
    }
  }

  // Suspends until the setup task has run on the internal thread, so when it returns the base ad
  // and both tracking event managers are in place. Null event lists on the ad become empty lists.
  override suspend fun configure(baseAd: SASBaseAd, remoteConfig: SCSRemoteConfig) {
    if (configuredCalled) {
      throw Exception("SASAdLifecycleControllerImpl.configure method must be called only one")
    }
    // The channel has no buffer, so the send inside the task and the receive below must meet, and
    // configure cannot return before the task finishes.
    val rendezVous = Channel<Unit>()
    internalScope.launch {
      // Update private properties
      configuredCalled = true
      currentBaseAd = baseAd
      // Configure viewability and video tracking event managers
      viewabilityTrackingEventManager = viewabilityTrackingEventManagerFactory(baseAd.viewabilityTrackingEvents?.toList() ?: emptyList())
      videoTrackingEventManager = videoTrackingEventManagerFactory(baseAd.videoTrackingEvents?.toList() ?: emptyList(), remoteConfig.iabFrameworksIfAny)

      // Notify the completion of the configure method
      rendezVous.send(Unit)
    }
    rendezVous.receive()
  }

  override fun setupViewabilityManager(view: View) {
    assertIsConfigured()
    internalScope.launch {
      // Uses the injected factory when one is set. Otherwise it builds the default manager with
      // this controller as its listener, which routes status changes into
      // onViewabilityStatusChange. Because the task is queued on the single thread, a
      // startViewabilityTracking called afterwards sees the new manager.
      viewabilityManager = viewabilityManagerFactory?.invoke(view)?: SCSViewabilityManager.fromDefaultReferenceView(context, view, this@SASAdLifecycleControllerImpl)
    }
  }

  override fun startViewabilityTracking() {
    assertIsConfigured()
    //Start viewability tracking for viewManager in order to trigger the viewability tracking event manager listener onViewabilityStatusChange
    //Viewability tracking event manager must be started after the viewability manager
    internalScope.launch {
      viewabilityManager?.startViewabilityTracking()
      viewabilityTrackingEventManager?.startViewabilityTracking()
    }
  }

  override fun stopViewabilityTracking(stopViewabilityMonitoringAsWell: Boolean) {
    assertIsConfigured()
    internalScope.launch {
      // With false, only event tracking stops, and the viewability manager keeps monitoring and
      // reporting status.
      if (stopViewabilityMonitoringAsWell) {
        viewabilityManager?.stopViewabilityTracking()
      }
      viewabilityTrackingEventManager?.stopViewabilityTracking()
    }
  }

  override fun onViewabilityStatusChange(viewabilityStatus: SCSViewabilityStatus) {
    assertIsConfigured()
    internalScope.launch {
      // The event manager sees each status before the listeners, and all of them run on the
      // internal thread, not the caller's.
      viewabilityTrackingEventManager?.viewabilityUpdated(viewabilityStatus)
      viewabilityChangedListeners.forEach {
        it(viewabilityStatus)
      }
    }
  }

  override fun onVideoEvent(videoEvent: SCSConstants.VideoEvent, time: Long) {
    assertIsConfigured()
    // This call is not queued and runs on the caller's thread.
    videoTrackingEventManager?.trackVideoEvent(videoEvent, time)
  }

  override fun playbackProgressedToTime(time: Long) {
    assertIsConfigured()
    // Queued like the viewability updates that read the playback time.
    internalScope.launch {
      viewabilityTrackingEventManager?.playbackProgressedToTime(time)
    }
  }

  // Clicks are allowed only when strictly more than clickActivationDelayAfterExpand milliseconds
  // have passed since the last expand. With an expand at 1000 and a delay of 500, a click at 1500
  // gives 0 and is refused, while one at 1501 gives 1 and is accepted.
  private fun isAdClickable(): Boolean {
    val timeSinceOnAdExpanded = Date().time - lastOnAdViewExpandedTimeStamp
    return timeSinceOnAdExpanded - clickActivationDelayAfterExpand > 0
  }

  // Runs on the internal thread and awaits the result. It returns false when the delay has not
  // passed, when neither url nor the ad's click-through URL exists, or when no activity can open
  // the URL. Only a successful open tracks the click.
  override suspend fun onAdClicked(url: String?): Boolean {
    assertIsConfigured()
    return internalScope.async {
      var clickSuccessful = false
      if (isAdClickable()) {
          val clickThroughUrl =
              if (url.isNullOrBlank()) currentBaseAd?.clickThroughUrl
              else url
          clickThroughUrl?.let { clickUrl ->
            try {
              clickThroughManager.open(
                  clickUrl,
                  sasConfiguration.isClickRedirectionToDefaultBrowserEnabled,
              )
              // Reached only when open returns without throwing, so a failed open fires no click
              // pixels.
              trackClick()
              clickSuccessful = true
            } catch (e: ActivityNotFoundException) {
              SASLog.logWarning(
                  "[CALLARA] Warning: Cannot open click url '$clickUrl': $e",
              )
            }
          }
      }
      clickSuccessful
    }.await()
  }

  // Does not assert configuration. With no base ad it fires no pixels, but it still logs the click
  // and notifies the ad view controller.
  override fun trackClick() {
    internalScope.launch {
      currentBaseAd?.clickPixelUrls?.let { firePixels(it.iterator())  }
      remoteLoggerManager.logAdClicked()
      adViewController.onAdClicked()
    }
  }

  override fun onAdLoaded() {
    assertIsConfigured()
    internalScope.launch {
      // The flag turns repeat calls into no-ops, so loaded pixels fire at most once per
      // controller.
      if (!loadedCounted) {
        loadedCounted = true
        currentBaseAd?.adLoadedPixelUrls?.let { firePixels(it.iterator())  }
      }
    }
  }

  override fun onImpression() {
    assertIsConfigured()
    internalScope.launch {
      // Uses the same once-only guard for impression pixels. impressionPixelUrls is used directly,
      // while the other pixel lists are null-checked.
      if (!impressionCounted) {
        impressionCounted = true
        currentBaseAd?.let { firePixels(it.impressionPixelUrls.iterator())  }
      }
    }
  }

  private fun firePixels(pixelList: Iterator<String>) {
    pixelList.forEach { url ->
      if (url.isNotBlank()) {
        pixelManager.callPixel(
            url,
            true,
        )
      }
    }
  }

  override fun onAppOrientationChange(orientation: Int) {
    assertIsConfigured()
    val autorotationEnabled = isDeviceRotationEnabled(context)
    // A context that is not an Activity counts as not locked.
    val forcedOrientation = (context as? Activity)?.let { isActivityOrientationLocked(it) } ?: false
    // Reports orientation as blocked when device auto-rotation is off or the activity's
    // orientation is locked. For example, rotation on with no lock gives false, and rotation off
    // gives true whatever the lock says.
    orientationChangedListener?.invoke(orientation, !autorotationEnabled || forcedOrientation)
  }

  override fun expandAdView(animate: Boolean) {
    adViewController.expandAdView(animate)
  }

  override fun onAdViewExpanded() {
    // This method and the other state and audio relays below run on the caller's thread, not the
    // internal one.
    stateChangeListenerList.forEach { listener ->
      listener.onAdViewExpanded()
    }
    // The stamp is taken after the listeners run, and it starts the window in which isAdClickable
    // refuses clicks.
    lastOnAdViewExpandedTimeStamp = Date().time
  }

  override fun onAdViewFailedToExpand(e: Exception) {
    stateChangeListenerList.forEach { listener ->
      listener.onAdViewFailedToExpand(e)
    }
  }

  override fun onAdViewCollapsed() {
    stateChangeListenerList.forEach { listener ->
      listener.onAdViewCollapsed()
    }
  }

  override fun closeAdView(animate: Boolean) {
    adViewController.closeAdView(animate)
  }

  override fun unloadAd(placeholderView: View?) {
    adViewController.unloadAd(placeholderView)
  }

  override fun onAudioPlaybackStart() {
    audioPlaybackListenerList.forEach { listener ->
      listener.onAudioPlaybackStart()
    }
  }

  override fun onAudioPlaybackStop() {
    audioPlaybackListenerList.forEach { listener ->
      listener.onAudioPlaybackStop()
    }
  }
}
