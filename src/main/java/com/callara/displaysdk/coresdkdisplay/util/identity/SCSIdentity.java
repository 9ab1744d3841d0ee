/*
 * Builds the device identity and its consent decisions from the advertising ID, an optional custom
 * ID and consent values stored in the app's default SharedPreferences. The Context is held only
 * weakly, so every method that reads preferences first checks that it is still alive and returns
 * null or a fixed default otherwise. canSendIDs consults the GPP string first, then the TCF
 * string, then the "IABTCF_gdprApplies" value. canSendLocation consults only the GPP string. The
 * consent strings are read again from preferences on every call, so they reflect the current
 * stored values rather than values captured at construction.
 */
package com.callara.displaysdk.coresdkdisplay.util.identity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.ccpastring.SCSCcpaString;
import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString;

import java.lang.ref.WeakReference;

public class SCSIdentity implements SCSIdentityInterface {

    @Nullable
    private String advertisingId;

    @Nullable
    private String customId;

    @NonNull
    private Type idType;

    private WeakReference<Context> contextWeakReference;

    public SCSIdentity(@NonNull Context context, @Nullable String customId) {
        this.contextWeakReference = new WeakReference<>(context);
        this.customId = customId;
        advertisingId = SCSUtil.getAdvertisingID(context);

        // A non-null custom ID wins even when it is empty; otherwise only a non-empty advertising
        // ID gives ADVERTISING_ID, so null or "" gives UNKNOWN.
        if (customId == null) {
            if (advertisingId != null && advertisingId.length() > 0) {
                idType = Type.ADVERTISING_ID;
            }
            else {
                idType = Type.UNKNOWN;
            }
        } else {
            this.idType = Type.CUSTOM_ID;
        }
    }

    @Override
    @Nullable
    public String getAdvertisingId() {
        return advertisingId;
    }

    @Override
    @Nullable
    public String getCustomId() {
        return customId;
    }

    @Override
    @NonNull
    public Type getIdType() {
        return idType;
    }

    @Override
    public boolean isTrackingLimited() {
        Context context = contextWeakReference.get();
        // Returns false once the Context has been collected.
        if (context != null) {
            return SCSUtil.isLimitAdTrackingEnabled(context);
        }
        else {
            return false;
        }
    }

    @Override
    @Nullable
    public SCSTcfString getTcfString() {
        String rawTcfString = null;

        Context context = contextWeakReference.get();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // The "IABTCF_TCString" key takes precedence, and "IABConsent_ConsentString" is read
            // only when it is absent.
            rawTcfString = prefs.getString("IABTCF_TCString", null);
            // Fall back to the legacy consent string key
            if (rawTcfString == null) {
                rawTcfString = prefs.getString("IABConsent_ConsentString", null);
            }

            if (rawTcfString != null) {
                return new SCSTcfString(rawTcfString, false);
            }
        }

        return null;
    }

    @Override
    public final boolean canSendIDs() {

        Context context = contextWeakReference.get();

        SCSGppString gppString = getGppString();

        // An invalid or absent GPP string defers to the TCF check. When the GPP check throws
        // WrongCMPImplementationException, the warning is logged and control falls through to TCF
        // instead of returning.
        if(gppString != null && gppString.isValid()) {
            try {
                return gppString.canSendIds(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                SCSLog.getSharedInstance().logWarning("" + e.getMessage());
            }
        }

        SCSTcfString tcfString = getTcfString();
        if(tcfString != null) {
            try {
                // An exception here yields false. This differs from the GPP branch, which falls
                // through on an exception.
                return tcfString.canSendIds(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                return false;
            }
        }

        // Otherwise, check the "gdprApplies" info, which can't be read once the context is gone
        if (context == null) {
            return false;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int didomiGdprApplies = defaultSharedPreferences.getInt("IABTCF_gdprApplies", -1);

        // Only a stored value of 1 blocks identifiers; a missing key reads as the default -1, so
        // it allows them.
        return didomiGdprApplies != 1;
    }

    @Override
    public boolean canSendLocation() {
        Context context = contextWeakReference.get();

        SCSGppString gppString = getGppString();

        // No TCF or gdprApplies fallback exists for location, so every path except a GPP answer
        // returns true.
        if(gppString != null && gppString.isValid()) {
            try {
                return gppString.canSendLocation(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                SCSLog.getSharedInstance().logWarning("" + e.getMessage());
                return true;
            }
        }

        return true;
    }

    @Override
    @Nullable
    public SCSGppString getGppString() {
        Context context = contextWeakReference.get();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            int gppVersion = -1;
            try {
                // The version may be stored as a string or an int. When it is stored as "1", this
                // line parses it to 1. When it is stored as the int 1, getString throws, and
                // getInt below returns 1. When it is absent, Integer.valueOf(null) throws
                // NumberFormatException, and getInt returns the default -1.
                gppVersion = Integer.valueOf(prefs.getString("IABGPP_HDR_Version", null));
            }catch (Exception e){
                try {
                    gppVersion = prefs.getInt("IABGPP_HDR_Version", -1);
                } catch (Exception e1) {}
            }
            String rawGppString = prefs.getString("IABGPP_HDR_GppString", null);
            String rawGppSidString = prefs.getString("IABGPP_GppSID", null);

            // Both the GPP string and the section-ID string are required, but the version is not,
            // so an object may be built with version -1.
            if (rawGppString != null && rawGppSidString != null) {
                return new SCSGppString(rawGppString, rawGppSidString, gppVersion);
            }
        }

        return null;
    }

    @Override
    @Nullable
    public SCSCcpaString getCcpaString() {
        Context context = contextWeakReference.get();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String rawCcpaString = prefs.getString("IABUSPrivacy_String", null);

            if (rawCcpaString != null) {
                // The object is returned even when the stored string is malformed, so callers must
                // check isValid.
                return new SCSCcpaString(rawCcpaString);
            }
        }

        return null;
    }
}
