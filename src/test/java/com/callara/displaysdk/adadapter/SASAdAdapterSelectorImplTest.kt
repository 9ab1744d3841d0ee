/*
 * Checks that cancelling SASAdAdapterSelectorImpl.selectAdapter while the first candidate's load
 * is suspended stops the whole selection. The second candidate must never be loaded, and no
 * invalid-adapter error may be logged. NeverEndingLoadAdapter suspends in loadAd until it is
 * cancelled and counts its load calls in a companion field. The collaborators are
 * java.lang.reflect.Proxy stubs that record the name of each method called on them. The test
 * thread polls that counter while the selection runs on Dispatchers.IO.
 */
package com.callara.displaysdk.adadapter

import android.content.Context
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.util.SCSAppUtil
import com.callara.displaysdk.coresdkdisplay.util.SCSDeviceInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentityInterface
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.util.SASLibraryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** An adapter whose load never ends; it counts the loads started. */
class NeverEndingLoadAdapter : SASAdAdapter {
    override suspend fun loadAd(context: Context, ad: SASAd, remoteLoggerManager: SASRemoteLoggerManager,
                                openMeasurementManager: SCSOpenMeasurementManager, customerFeedbackController: SCSCustomerFeedbackController,
                                contextInfo: SASContextInfo, adAdapterCustomizationFactories: SASAdAdapterCustomizationFactories?) {
        // Counted before suspending, so the test can see that a load has started.
        // awaitCancellation then throws CancellationException once the job is cancelled.
        loads++
        awaitCancellation()
    }
    override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController) = Unit
    override fun onDestroy() = Unit
    /**
     * Throws IllegalStateException if anything asks for ad info.
     */
    override fun getAdInfo(): SASAdInfo = error("never loaded")

    companion object {
        // Written on an IO thread and read by the test thread, so it is volatile.
        @Volatile var loads = 0
    }
}

@RunWith(RobolectricTestRunner::class)
class SASAdAdapterSelectorImplTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aCancelledLoadTriesNoFurtherAdAndLogsNoError() {
        SCSPixelManager.getSharedInstance(app)
        val calls = mutableListOf<String>()
        // Each call records its method name under a lock, because calls come from the IO thread,
        // and then returns null.
        fun <T> stub(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
            synchronized(calls) { calls += method.name }
            null
        })
        val contextInfo = SASContextInfo(SASLibraryInfo, SCSLibraryInfo.getSharedInstance(), SCSDeviceInfo,
            stub(SCSIdentityInterface::class.java), SCSAppUtil.getSharedInstance(app),
            SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN)
        // Both candidates use the same adapter class, so trying a second candidate would push
        // loads to 2.
        val ad = SASAd(NeverEndingLoadAdapter::class.java.name)
        // Runs on IO so the test thread stays free to poll and cancel.
        val selection = CoroutineScope(Dispatchers.IO).launch {
            SASAdAdapterSelectorImpl(app).selectAdapter(SASAdAdapter::class.java, listOf(ad, ad),
                stub(SASRemoteLoggerManager::class.java), SCSOpenMeasurementManager.getInstance(),
                stub(SCSCustomerFeedbackController::class.java), contextInfo, null)
        }
        // Waits in 10 ms steps until the first load starts or the selection ends. If the selection
        // ends without loading, the check on the next lines fails with 0.
        while (NeverEndingLoadAdapter.loads == 0 && selection.isActive) Thread.sleep(10)
        // cancelAndJoin returns only after the coroutine has completed, so the checks below see
        // its final state.
        runBlocking { selection.cancelAndJoin() }

        assertEquals(1, NeverEndingLoadAdapter.loads)
        // Read under the same lock as the stubs' writes.
        assertFalse(synchronized(calls) { "logInvalidAdAdapterError" in calls })
    }
}
