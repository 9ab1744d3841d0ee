/*
 * Writes SDK messages to Android's Log under one tag, taken from the library name. A lazily
 * created shared instance takes its tag and debug flag from SCSLibraryInfo and its per-level
 * filter from SCSLogDefaultDataSource. The protected constructor lets other sources and flags be
 * injected.
 */
package com.callara.displaysdk.coresdkdisplay.util.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.SCSLibraryInfo;

public class SCSLog {

    public enum Level {
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }
    @NonNull
    private String tag;

    @NonNull
    private SCSLogDataSource dataSource;

    private boolean debugLogEnabled;

    @Nullable //Lazy init
    private static SCSLog sharedInstance = null;

    @NonNull
    public synchronized static SCSLog getSharedInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (sharedInstance == null) {
            sharedInstance = new SCSLog(SCSLibraryInfo.getSharedInstance().getName(), SCSLogDefaultDataSource.getSharedInstance(), SCSLibraryInfo.getSharedInstance().isBuiltInDebug());
        }
        return sharedInstance;
    }

    protected SCSLog(@NonNull String tag, @NonNull SCSLogDataSource dataSource, boolean debugLogEnabled) {
        this.tag = tag;
        this.dataSource = dataSource;
        this.debugLogEnabled = debugLogEnabled;
    }

    public void logDebug(@NonNull String debugTag, @NonNull String message) {
        // A call with "Ad" and "loaded" logs "[Ad] loaded".
        String completeMessage = "[" + debugTag + "] " + message;
        log(completeMessage, Level.DEBUG);
    }

    public void logInfo(@NonNull String message) {
        log(message, Level.INFO);
    }

    public void logWarning(@NonNull String message) {
        log(message, Level.WARNING);
    }

    public void logError(@NonNull String message) {
        log(message, Level.ERROR);
    }

    private void log(@NonNull String message, @NonNull Level level) {
        // DEBUG messages are printed only through this branch. When the flag is off they reach the
        // switch, which has no DEBUG case, so the data source cannot enable them.
        if (level == Level.DEBUG && debugLogEnabled) {
            Log.d(tag, message);
        }
        else if (dataSource.isLogEnabled(level)){
            switch (level) {
                case INFO:
                    Log.i(tag, message);
                    break;
                case WARNING:
                    Log.w(tag, message);
                    break;
                case ERROR:
                    Log.e(tag, message);
                    break;
            }
        }
    }

}
