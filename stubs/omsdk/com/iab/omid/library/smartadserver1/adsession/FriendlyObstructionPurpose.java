/*
 * Stand-in for the Open Measurement SDK: the FriendlyObstructionPurpose values the library uses.
 */
package com.iab.omid.library.smartadserver1.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
}
