/*
 * Holds one lazily created, process-wide record of the core library's name, marketing name,
 * version, debug flag and revision. On first access, getSharedInstance reads the DEBUG,
 * CORE_VERSION_NAME and REVISION_NUMBER fields of the library's BuildConfig class by reflection
 * and copies them into the instance. The field initializers serve as fallbacks when that lookup
 * fails. The name and marketing name are fixed strings.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

/**
 * Holds data about SCSLibrary
 */
public class SCSLibraryInfo implements SCSLibraryInfoInterface {

    private static @Nullable SCSLibraryInfo sharedInstance;

    private @NonNull Boolean isCoreSdkInDebug = false;
    private @NonNull String coreSdkVersion = "Not Applicable";
    private @NonNull String coreSdkRevisionNumber = "3ca7cc7";


    /**
     * Synchronization lets only one caller create and fill the instance, so later callers always
     * get the populated one.
     */
    @NonNull
    public static synchronized SCSLibraryInfo getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SCSLibraryInfo();

            // All lookups come before any assignment, so a missing field keeps all three defaults.
            // A failure while reading values (for example a null DEBUG failing the unboxing cast)
            // keeps only the fields not yet assigned.
            try {
                Class<?> buildConfigClass = Class.forName("com.callara.displaysdk.coresdkdisplay.BuildConfig");
                Field debug = buildConfigClass.getDeclaredField("DEBUG");
                Field coreVersion = buildConfigClass.getDeclaredField("CORE_VERSION_NAME");
                Field revision = buildConfigClass.getDeclaredField("REVISION_NUMBER");

                Object instance = buildConfigClass.newInstance();
                sharedInstance.isCoreSdkInDebug = (boolean) debug.get(instance);
                sharedInstance.coreSdkVersion = (String) coreVersion.get(instance);
                sharedInstance.coreSdkRevisionNumber = (String) revision.get(instance);

            } catch (Exception ignored) {
                // Default values are kept when the BuildConfig fields cannot be read.
            }
        }

        return sharedInstance;
    }

    @NonNull
    @Override
    public String getName() {
        return "SCSLibrary";
    }

    @NonNull
    @Override
    public String getMarketingName() {
        return "Smart-Core-SDK";
    }

    @Override
    public @NonNull String getVersion() {
        return coreSdkVersion;
    }

    @Override
    public boolean isBuiltInDebug() {
        return isCoreSdkInDebug;
    }

    @Override
    public @NonNull String getRevision() {
        return coreSdkRevisionNumber;
    }
}
