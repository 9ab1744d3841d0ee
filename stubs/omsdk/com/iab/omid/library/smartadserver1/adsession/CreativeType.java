/*
 * Stand-in for the Open Measurement SDK: the CreativeType values the library uses.
 */
package com.iab.omid.library.smartadserver1.adsession;

public enum CreativeType {
    HTML_DISPLAY, NATIVE_DISPLAY, VIDEO
}
