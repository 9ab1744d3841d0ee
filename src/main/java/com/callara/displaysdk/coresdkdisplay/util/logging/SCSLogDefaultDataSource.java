package com.callara.displaysdk.coresdkdisplay.util.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Supplies the log filter used by the shared SCSLog instance as a lazily created singleton,
 * reachable only inside its package. It enables every level, so INFO, WARNING and ERROR are always
 * printed, while DEBUG still depends on SCSLog's own debug flag.
 */
public class SCSLogDefaultDataSource implements SCSLogDataSource {
    @Nullable //Lazy init
    private static SCSLogDefaultDataSource sharedInstance = null;

    @NonNull
    synchronized static SCSLogDefaultDataSource getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SCSLogDefaultDataSource();
        }
        return sharedInstance;
    }

    private SCSLogDefaultDataSource() {

    }

    @Override
    public boolean isLogEnabled(@NonNull SCSLog.Level level) {
        return true;
    }
}
