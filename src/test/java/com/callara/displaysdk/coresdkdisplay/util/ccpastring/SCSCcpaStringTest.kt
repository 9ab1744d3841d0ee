package com.callara.displaysdk.coresdkdisplay.util.ccpastring

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SCSCcpaStringTest {

    @Test
    fun validityAndOptOutRules() {
        val optedIn = SCSCcpaString("1YNN")
        assertTrue(optedIn.isValid)
        assertEquals(SCSCcpaString.CcpaVersion.CCPA_VERSION_1, optedIn.version)
        assertTrue(optedIn.canSendIds())
        // The third character is the opt-out of sale flag.
        assertFalse(SCSCcpaString("1YYN").canSendIds())
        // An unknown version or a malformed string is invalid and never allows identifiers.
        for (raw in listOf("2YNN", "1YN", "1ANN", "")) {
            val ccpa = SCSCcpaString(raw)
            assertFalse(raw, ccpa.isValid)
            assertFalse(raw, ccpa.canSendIds())
        }
    }
}
