/*
 * Reads the host application's label, version name and package name once from the PackageManager,
 * and detects a cross-platform framework by looking for its runtime class. A process-wide shared
 * instance is bound to the application context.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SCSAppUtil implements SCSAppUtilInterface {

    /**
     * Runtime classes of the frameworks an app may be built with, by framework name.
     */
    private static final String[][] FRAMEWORK_CLASSES = {
            {"Flutter", "io.flutter.embedding.engine.FlutterEngine"},
            {"ReactNative", "com.facebook.react.ReactInstanceManager"},
            {"Unity", "com.unity3d.player.UnityPlayer"},
            {"Cordova", "org.apache.cordova.CordovaWebView"},
            {"Xamarin", "mono.android.Runtime"},
    };

    @Nullable
    private static SCSAppUtil sharedInstance;

    @NonNull
    private String appName = "";
    @NonNull
    private String appVersion = "";
    @NonNull
    private final String packageName;
    @Nullable
    private String appFramework;

    @NonNull
    public static synchronized SCSAppUtil getSharedInstance(@NonNull Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SCSAppUtil(context.getApplicationContext());
        }
        return sharedInstance;
    }

    private SCSAppUtil(@NonNull Context context) {
        packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // A missing label or version keeps the empty default.
        CharSequence label = packageManager.getApplicationLabel(context.getApplicationInfo());
        if (label != null) {
            appName = label.toString();
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo.versionName != null) {
                appVersion = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        for (String[] framework : FRAMEWORK_CLASSES) {
            try {
                Class.forName(framework[1]);
                appFramework = framework[0];
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    @NonNull
    @Override
    public String getAppName() {
        return appName;
    }

    @NonNull
    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }

    @Nullable
    @Override
    public String getAppFramework() {
        return appFramework;
    }
}
