/*
 * Parses a CCPA privacy string of one version digit and three Y/N/- flags into a version and a
 * validity flag, and answers whether identifiers may be sent. All parsing happens once in the
 * constructor, and the getters only read the result. A string that fails the pattern or carries a
 * version other than 1 is kept as given but marked invalid, and an invalid string never allows
 * identifiers.
 */
package com.callara.displaysdk.coresdkdisplay.util.ccpastring;

import androidx.annotation.NonNull;

/**
 * CCPA string.
 */
public class SCSCcpaString {
    public enum CcpaVersion {
        CCPA_VERSION_1(1),
        CCPA_VERSION_UNKNOWN(-1);

        private int value;

        CcpaVersion(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

        static CcpaVersion versionForValue(int version) {
            if (version == 1) {
                return CCPA_VERSION_1;
            }
            return CCPA_VERSION_UNKNOWN;
        }
    }

    @NonNull
    private String ccpaString;

    @NonNull
    private CcpaVersion version = CcpaVersion.CCPA_VERSION_UNKNOWN;

    /**
     * Starts true and is only ever cleared by the constructor.
     */
    private boolean isValid = true;

    public SCSCcpaString(@NonNull String rawCcpaString) {
        // Expected format: one version digit followed by three Y/N/- flags.
        if (!(rawCcpaString.matches("\\d[YN-]{3}"))) {
            isValid = false;
        }
        this.ccpaString = rawCcpaString;
        // The regex guarantees a leading ASCII digit, so only a digit other than 1 can still fail
        // here: "2YNN" matches the pattern but maps to CCPA_VERSION_UNKNOWN and becomes invalid.
        if (isValid) {
            int versionInt = -1;
            try {
                versionInt = Integer.parseInt(ccpaString.toCharArray()[0] + "");
            } catch (NumberFormatException e) {}
            version = CcpaVersion.versionForValue(versionInt);
            if (version == CcpaVersion.CCPA_VERSION_UNKNOWN) {
                isValid = false;
            }
        }
    }

    @NonNull
    public String getCcpaString() {
        return this.ccpaString;
    }

    @NonNull
    public CcpaVersion getVersion() {
        return this.version;
    }

    public boolean isValid() {
        return isValid;
    }

    public boolean canSendIds() {
        if(!isValid) {
            return false;
        }

        // The third character is the flag read here: "1YNN" has 'N' there and returns true, while
        // "1YYN" has 'Y' and returns false.
        return ccpaString.charAt(2) != 'Y';
    }
}
