/*
 * Decides, per level, whether SCSLog prints a message.
 */
package com.callara.displaysdk.coresdkdisplay.util.logging;

import androidx.annotation.NonNull;

public interface SCSLogDataSource {
    boolean isLogEnabled(@NonNull SCSLog.Level level);
}
