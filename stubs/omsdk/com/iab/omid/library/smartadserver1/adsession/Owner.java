/*
 * Stand-in for the Open Measurement SDK: the Owner values the library uses.
 */
package com.iab.omid.library.smartadserver1.adsession;

public enum Owner {
    NATIVE, NONE
}
