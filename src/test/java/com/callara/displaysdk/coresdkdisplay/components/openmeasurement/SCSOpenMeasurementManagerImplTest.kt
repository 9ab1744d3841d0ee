package com.callara.displaysdk.coresdkdisplay.components.openmeasurement

import android.content.Context
import android.os.Looper
import android.view.View
import com.callara.displaysdk.util.SASConfiguration
import com.iab.omid.library.smartadserver1.Omid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Issues 3 and 5: configure initialises the core and activates the OM SDK stand-in, and a session
 * started for a view receives the view's ad events.
 */
@RunWith(RobolectricTestRunner::class)
class SCSOpenMeasurementManagerImplTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun configureActivatesOmAndSessionForwardsLoadedAndImpression() {
        SASConfiguration.configure(context)
        // Activation runs in a task posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Omid.isActive())

        val manager = SCSOpenMeasurementManager.getInstance()
        val view = View(context)
        val session = manager.startSession(view, null, false, false, null)!!
        session.onAdLoaded()
        session.onImpression()
        session.stopSession()
        shadowOf(Looper.getMainLooper()).idle()

        val events = ShadowLog.getLogsForTag(Omid.TAG).map { it.msg.substringAfter(" ").substringAfter(" ") }
            .filter { it.startsWith("event") || it == "started" || it.startsWith("finished") }
        assertEquals(listOf("started", "event loaded", "event impressionOccurred", "finished after events [loaded, impressionOccurred]"), events)
        assertEquals(null, manager.getSession(view))
    }
}
