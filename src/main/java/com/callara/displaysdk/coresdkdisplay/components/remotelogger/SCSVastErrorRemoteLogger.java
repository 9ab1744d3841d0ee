package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface SCSVastErrorRemoteLogger {

    /**
     * Logs a VAST error into the {@link com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogVastErrorNode} node of the remote logger.
     *
     * @param errorName The name of the VAST error.
     * @param description The description of the error.
     * @param vastErrorCode The VAST error code.
     * @param technicalErrorCode The SDK's technical error code.
     * @param vastXml The VAST response, can be {@code null}.
     * @param meta Additional information about the error, can be {@code null}.
     */
    void logError(@NonNull String errorName, @NonNull String description, int vastErrorCode, int technicalErrorCode, @Nullable String vastXml, @Nullable Map<String, Object> meta);
}
