/*
 * Stand-in for the Open Measurement SDK: the ImpressionType values the library uses.
 */
package com.iab.omid.library.smartadserver1.adsession;

public enum ImpressionType {
    LOADED, BEGIN_TO_RENDER
}
