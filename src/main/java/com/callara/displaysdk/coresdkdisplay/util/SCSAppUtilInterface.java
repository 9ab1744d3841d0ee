/*
 * Describes the host application: its label, version, package name and, when it is built with one,
 * the cross-platform framework it runs on.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SCSAppUtilInterface {
    @NonNull
    String getAppName();

    @NonNull
    String getAppVersion();

    @NonNull
    String getPackageName();

    /**
     * The framework the app is built with, or null for a plain Android app.
     */
    @Nullable
    String getAppFramework();
}
