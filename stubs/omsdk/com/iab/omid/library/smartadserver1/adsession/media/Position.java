/*
 * Stand-in for the Open Measurement SDK: the Position values the library uses.
 */
package com.iab.omid.library.smartadserver1.adsession.media;

public enum Position {
    STANDALONE
}
