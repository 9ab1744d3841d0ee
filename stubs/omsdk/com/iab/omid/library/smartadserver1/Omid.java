/*
 * Stand-in for the Open Measurement SDK (no registry serves it): Omid keeps the activation state
 * and the time of the last activity, and logs both under the tag "OmidStandIn".
 */
package com.iab.omid.library.smartadserver1;

import android.content.Context;
import android.util.Log;

public final class Omid {

    public static final String TAG = "OmidStandIn";

    private static volatile boolean active = false;
    private static volatile long lastActivityTime = 0;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
        Log.d(TAG, "activated");
    }

    public static boolean isActive() {
        return active;
    }

    public static void updateLastActivity() {
        if (active) {
            lastActivityTime = System.currentTimeMillis();
            Log.d(TAG, "last activity at " + lastActivityTime);
        }
    }
}
