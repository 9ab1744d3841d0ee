/*
 * Parses an IAB TCF consent string (version 1 or 2) once in the constructor: its version, its
 * validity and the consent bits the SDK relies on. Identifiers need consent to purpose 1 ("store
 * and access information on a device") where GDPR applies; location needs the opt-in to special
 * feature 1 ("precise geolocation"). A string that is the TCF EU section of a GPP string applies
 * GDPR by being in force, and its CMP keys are the IABGPP_TCFEU2_ ones. A stored purpose or
 * special feature key that contradicts the string means a faulty CMP, reported with
 * WrongCMPImplementationException.
 */
package com.callara.displaysdk.coresdkdisplay.util.tcfstring;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString;

/**
 * TCF string.
 */
public class SCSTcfString {
    public enum TcfVersion {
        TCF_VERSION_1(1),
        TCF_VERSION_2(2),
        TCF_VERSION_UNKNOWN(-1);

        private int value;

        TcfVersion(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

        static TcfVersion versionForValue(int version) {
            if (version == 1) {
                return TCF_VERSION_1;
            } else if (version == 2) {
                return TCF_VERSION_2;
            }
            return TCF_VERSION_UNKNOWN;
        }
    }

    private static final String BASE64_URL_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    // Bit offsets in the core segment: the purposes field starts at 132 in version 1 and at 152
    // in version 2, where the special feature opt-ins start at 140.
    private static final int V1_PURPOSES_OFFSET = 132;
    private static final int V2_PURPOSES_OFFSET = 152;
    private static final int V2_SPECIAL_FEATURES_OFFSET = 140;

    @NonNull
    private String tcfString;

    private boolean isGppSection;

    @NonNull
    private TcfVersion version = TcfVersion.TCF_VERSION_UNKNOWN;

    private boolean isValid = false;

    private boolean purposeOneConsent = false;

    private boolean geolocationOptIn = false;

    /**
     * @param rawTcfString the consent string.
     * @param isGppSection true when the string is the TCF EU section of a GPP string.
     */
    public SCSTcfString(@NonNull String rawTcfString, boolean isGppSection) {
        this.tcfString = rawTcfString;
        this.isGppSection = isGppSection;

        boolean charactersValid = rawTcfString.length() > 0;
        for (char c : rawTcfString.toLowerCase().toCharArray()) {
            if (SCSConstants.GDPR.VALID_GDPR_CONSENT_CHARACTERS.indexOf(c) < 0) {
                charactersValid = false;
                break;
            }
        }
        // Only the core segment, before the first ".", carries the fields read here.
        boolean[] bits = charactersValid ? decodeBase64UrlBits(rawTcfString.split("\\.")[0]) : null;
        if (bits != null && bits.length >= 6) {
            version = TcfVersion.versionForValue(readInt(bits, 0, 6));
            if (version == TcfVersion.TCF_VERSION_1 && bits.length >= V1_PURPOSES_OFFSET + 24) {
                purposeOneConsent = bits[V1_PURPOSES_OFFSET];
                isValid = true;
            } else if (version == TcfVersion.TCF_VERSION_2 && bits.length >= V2_PURPOSES_OFFSET + 24) {
                purposeOneConsent = bits[V2_PURPOSES_OFFSET];
                geolocationOptIn = bits[V2_SPECIAL_FEATURES_OFFSET];
                isValid = true;
            }
        }
    }

    @NonNull
    public String getTcfString() {
        return tcfString;
    }

    @NonNull
    public TcfVersion getVersion() {
        return version;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * True when GDPR does not apply, or when purpose 1 is consented. An invalid string allows IDs
     * only when GDPR is known not to apply.
     *
     * @param context the context to read the CMP values from, may be null.
     */
    public boolean canSendIds(@Nullable Context context) throws SCSGppString.WrongCMPImplementationException {
        int gdprApplies = getGdprApplies(context);
        if (gdprApplies == 0) {
            return true;
        }
        if (!isValid) {
            return gdprApplies != 1;
        }
        String key = isGppSection ? SCSConstants.GPP.TCFEU2.PURPOSES_CONSENT : SCSConstants.GDPR.PURPOSE_CONSENTS;
        checkStoredFlag(context, key, purposeOneConsent);
        return purposeOneConsent;
    }

    /**
     * True when GDPR does not apply, or when special feature 1 (precise geolocation) is opted in.
     *
     * @param context the context to read the CMP values from, may be null.
     */
    public boolean canSendLocation(@Nullable Context context) throws SCSGppString.WrongCMPImplementationException {
        int gdprApplies = getGdprApplies(context);
        if (gdprApplies == 0) {
            return true;
        }
        if (!isValid || version != TcfVersion.TCF_VERSION_2) {
            return gdprApplies != 1;
        }
        if (isGppSection) {
            checkStoredFlag(context, SCSConstants.GPP.TCFEU2.SPECIAL_FEATURES_OPT_INS, geolocationOptIn);
        }
        return geolocationOptIn;
    }

    /**
     * Decodes base64url text into its bits, six per character, or null for any other character.
     */
    @Nullable
    public static boolean[] decodeBase64UrlBits(@NonNull String text) {
        boolean[] bits = new boolean[text.length() * 6];
        for (int i = 0; i < text.length(); i++) {
            int value = BASE64_URL_ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                return null;
            }
            for (int bit = 0; bit < 6; bit++) {
                bits[i * 6 + bit] = (value & (1 << (5 - bit))) != 0;
            }
        }
        return bits;
    }

    /**
     * Reads the unsigned integer of the given number of bits starting at offset.
     */
    public static int readInt(@NonNull boolean[] bits, int offset, int length) {
        int value = 0;
        for (int i = offset; i < offset + length; i++) {
            value = (value << 1) | (bits[i] ? 1 : 0);
        }
        return value;
    }

    private int getGdprApplies(@Nullable Context context) {
        // A GPP section is only consulted when it is in force, which means GDPR applies.
        if (isGppSection) {
            return 1;
        }
        if (context == null) {
            return -1;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(SCSConstants.GDPR.GDPR_APPLIES_V2, -1);
        } catch (ClassCastException e) {
            return -1;
        }
    }

    /**
     * Compares the first flag of a stored binary string such as "1011" with the value decoded from
     * the string. A missing or unreadable key is not checked.
     */
    private void checkStoredFlag(@Nullable Context context, @NonNull String key, boolean decodedValue) throws SCSGppString.WrongCMPImplementationException {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stored;
        try {
            stored = prefs.getString(key, null);
        } catch (ClassCastException e) {
            return;
        }
        if (stored != null && stored.length() > 0 && (stored.charAt(0) == '1') != decodedValue) {
            throw new SCSGppString.WrongCMPImplementationException("The CMP value " + key + " contradicts the consent string");
        }
    }
}
