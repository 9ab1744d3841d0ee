/*
 * Declares what an identity exposes: the advertising and custom IDs, which of them identifies the
 * user, tracking limits, the GPP, TCF and CCPA consent strings, and the resulting permissions to
 * send IDs or location.
 */
package com.callara.displaysdk.coresdkdisplay.util.identity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.ccpastring.SCSCcpaString;
import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString;
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString;

public interface SCSIdentityInterface {
    /**
     * Tells which identifier, if any, is meant to identify the user; UNKNOWN covers the case where
     * no usable ID is available.
     */
    enum Type {
        UNKNOWN,
        ADVERTISING_ID,
        CUSTOM_ID
    }

    @Nullable
    String getAdvertisingId();

    @Nullable
    String getCustomId();

    @NonNull
    Type getIdType();

    boolean isTrackingLimited();

    @Nullable
    SCSGppString getGppString();

    @Nullable
    SCSTcfString getTcfString();

    @Nullable
    SCSCcpaString getCcpaString();

    boolean canSendIDs();

    boolean canSendLocation();
}
