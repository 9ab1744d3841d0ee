/*
 * Fires video tracking events after filling in their macros. A playback time in milliseconds
 * becomes a seconds value for the event value macro. Every event also gets the default VAST
 * macros, built from the app package name, a fixed publisher label, the library version and the
 * IAB frameworks string. The base manager gets the event factory and an empty macro map, and this
 * class supplies the per-call and additional replacements.
 */
package com.callara.displaysdk.tracking.video

import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSTrackingEventFactory
import com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager.SCSVideoTrackingEventManager
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastManager
import com.callara.displaysdk.util.SASLibraryInfo
import com.callara.displaysdk.util.SASLibraryInfoInterface

internal class SASVideoTrackingEventManagerImpl(
    eventFactory: SCSTrackingEventFactory,
    private val iabFrameworksString: String?,
    private val sasLibraryInfo: SASLibraryInfoInterface = SASLibraryInfo,
    private val appBundle: String? = SCSUtil.getLastKnownApplicationContext()?.let {
        SCSAppUtil.getSharedInstance(it).packageName
    }
) : SCSVideoTrackingEventManager(eventFactory, HashMap<String, String>()), SASVideoTrackingEventManager {

    override fun trackVideoEvent(videoEvent: SCSConstants.VideoEvent, time: Long) {
        // Turns the time into a replacement map, then hands it to the inherited overload that
        // fires the event.
        trackVideoEvent(videoEvent, getVariables(time))
    }

    override fun getAdditionalMacros(): Map<String, String> {
        return SCSVastManager.generateDefaultVastMacrosMap(appBundle, "Callara", sasLibraryInfo.version, iabFrameworksString)
    }

    /**
     * Returns the dictionary with the replacement of the event value macro for the given playback progress time.
     * @param playbackProgressTime The given video progress time to replace a macro.
     * @return The replacements map.
     */
    private fun getVariables(playbackProgressTime: Long): Map<String, String> {
        val variables = HashMap<String, String>()
        // The key holds the whole query fragment, so the replacement covers that fragment. For
        // example, 2500 ms becomes "2.5", and any negative time becomes "-1".
        variables["num1={[eventValue]}"] = if (playbackProgressTime >= 0) {
            (playbackProgressTime / 1000.0).toString()
        } else {
            "-1"
        }

        return variables
    }
}
