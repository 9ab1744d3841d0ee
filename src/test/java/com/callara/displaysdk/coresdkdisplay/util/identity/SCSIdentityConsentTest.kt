package com.callara.displaysdk.coresdkdisplay.util.identity

import android.content.Context
import android.net.Uri
import androidx.preference.PreferenceManager
import com.callara.displaysdk.ad.interstitial.SASInterstitialManager
import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.standin.StandInServer
import com.callara.displaysdk.util.SASConfiguration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Issue 5 (job 9): the stored IAB consent values decide whether IDs go out with the ad call.
 */
@RunWith(RobolectricTestRunner::class)
class SCSIdentityConsentTest {

    private companion object {
        // TCF v2 core strings; the first refuses every purpose, vendor and special feature, the
        // second consents to purposes 1-10 and opts in to special feature 1 (precise geolocation).
        const val REFUSING_TC = "CO5rKAAO5rKAAAKABBENBkCgAAAAAAAAAAqIAAAAAAAA"
        const val CONSENTING_TC = "CO5rKAAO5rKAAAKABBENBkCoAP_AAAAAAAqIAAAAAAAA"
        // GPP header (type 3, version 1) listing section 2, the TCF EU section.
        const val GPP_HEADER = "DBABMA"
        const val USER_ID = "user-42"
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.clear()
        prefs.edit().clear().commit()
        SASConfiguration.configure(context)
        SASConfiguration.publisherUserIdentifier = USER_ID
    }

    private fun identity() = SCSIdentity(context, USER_ID)

    /** Loads an interstitial for a placement with no ad and returns the recorded ad call. */
    private fun adCall(): Pair<Uri, JSONObject> {
        SASInterstitialManager(context, SASAdPlacement(5501, 5502, 5503)).loadAd()
        val call = StandInServer.await("ad call") { it.getString("path") == "/ac" }
        return Uri.parse("https://h/ac?" + call.getString("query")) to JSONObject(call.getString("jsonMessage"))
    }

    @Test
    fun tcfStringRefusingConsentWithholdsIds() {
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", REFUSING_TC).commit()
        assertFalse(identity().canSendIDs())

        val (query, post) = adCall()
        assertEquals("consent=rejected", query.getQueryParameter("tgt"))
        assertEquals(REFUSING_TC, query.getQueryParameter("gdpr_consent"))
        assertFalse(post.has("uid"))
    }

    @Test
    fun gppStringAllowingConsentSendsIds() {
        // The GPP string, when valid, takes precedence over the refusing TCF values.
        val gpp = "$GPP_HEADER~$CONSENTING_TC"
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", REFUSING_TC)
            .putString("IABGPP_HDR_Version", "1").putString("IABGPP_HDR_GppString", gpp).putString("IABGPP_GppSID", "2").commit()
        assertTrue(identity().canSendIDs())
        assertTrue(identity().canSendLocation())

        val (query, post) = adCall()
        assertEquals("", query.getQueryParameter("tgt"))
        assertEquals(USER_ID, post.getString("uid"))
        assertEquals(gpp, post.getString("gpp"))
        assertEquals("2", post.getString("gpp_sid"))

        // A GPP TCF section refusing consent withholds both IDs and location.
        prefs.edit().putString("IABGPP_HDR_GppString", "$GPP_HEADER~$REFUSING_TC").commit()
        assertFalse(identity().canSendIDs())
        assertFalse(identity().canSendLocation())
    }

    @Test
    fun malformedStringsAreInvalid() {
        assertFalse(SCSTcfString("not a consent string!", false).isValid)
        assertFalse(SCSTcfString("CO5rKA", false).isValid)
        assertTrue(SCSTcfString(CONSENTING_TC, false).isValid)
        assertFalse(SCSGppString("$GPP_HEADER~$CONSENTING_TC", "2", -1).isValid)
        assertFalse(SCSGppString("$GPP_HEADER~$CONSENTING_TC", "2_x", 1).isValid)
        assertFalse(SCSGppString("$GPP_HEADER~$CONSENTING_TC~$REFUSING_TC", "2", 1).isValid)

        // An invalid GPP string is skipped, and an invalid TC string where GDPR applies gives no
        // consent.
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "not a consent string!")
            .putString("IABGPP_HDR_Version", "1").putString("IABGPP_HDR_GppString", "XYZ~$CONSENTING_TC").putString("IABGPP_GppSID", "2").commit()
        assertFalse(identity().canSendIDs())
        // Without GDPR, the same strings allow IDs.
        prefs.edit().putInt("IABTCF_gdprApplies", 0).commit()
        assertTrue(identity().canSendIDs())
    }

    @Test
    fun cmpValuesContradictingTheStringWithholdIds() {
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", CONSENTING_TC).commit()
        assertTrue(identity().canSendIDs())
        prefs.edit().putString("IABTCF_PurposeConsents", "0111111111").commit()
        assertFalse(identity().canSendIDs())

        // A GPP section in force that the string lacks makes the GPP answer unusable, so the
        // refusing TCF values decide.
        prefs.edit().remove("IABTCF_PurposeConsents").putString("IABTCF_TCString", REFUSING_TC).putString("IABGPP_HDR_Version", "1")
            .putString("IABGPP_HDR_GppString", "$GPP_HEADER~$CONSENTING_TC").putString("IABGPP_GppSID", "2_6").commit()
        assertTrue(identity().gppString!!.isValid)
        assertFalse(identity().canSendIDs())
    }
}
