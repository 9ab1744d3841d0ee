/*
 * Calls tracking URLs ("pixels"), optionally keeping them until the network is back.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import androidx.annotation.Nullable;

public interface SCSPixelManagerInterface {
    void callPixel(@Nullable String urlString, boolean cacheIfOffline);
}
