/*
 * Turns a remote log entry into the JSON payload for the remote logger, and routes VAST errors to
 * a VAST error logger. generateJSONObject flattens the log into a map through hashmapFromLog, adds
 * extra nodes on top, then converts the map with SCSUtil.mapToSortedJSONObject. logVastError
 * builds a description, writes it to the local debug log and forwards it with the error's codes.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSRemoteLogUtils {

    private static final String TAG = SCSRemoteLogUtils.class.getSimpleName();

    /**
     * Generates a {@link JSONObject} object from a given log request and its associated remote log nodes.
     *
     * @param log The initial remote log request.
     * @param nodes The list of remote log nodes associated to the given remote log request.
     *
     * @return The generated {@link JSONObject} object from the given log request and its associated remote log nodes.
     */
    @Nullable
    public static JSONObject generateJSONObject(@NonNull SCSRemoteLog log, @Nullable List<SCSLogNode> nodes) {
        HashMap<String, Object> hashMap = hashmapFromLog(log);
        try {
            // Nodes passed here go in after the log's own nodes, so a node whose name matches a
            // key already in the map, even a top-level one like "message", replaces that entry.
            if (nodes != null) {
                for (SCSLogNode node : nodes) {
                    hashMap.put(node.getName(), node.getJSONObject());
                }
            }
            JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(hashMap);
            // An empty result is returned as null rather than an empty object, and a JSONException
            // during conversion also ends in null, so callers must handle a missing payload.
            if (jsonObject.length() > 0) {
                return jsonObject;
            }
        } catch (JSONException ignored) { }
        return null;
    }

    /**
     * Generates a {@code HashMap<String, Object>} object from a given remote log object.
     *
     * @param log The given remote log object.
     *
     * @return The generated {@code HashMap<String, Object>} object of the given remote log object.
     */
    @NonNull
    private static HashMap<String, Object> hashmapFromLog(@NonNull SCSRemoteLog log) {
        HashMap<String, Object> logData = new HashMap<>();

        logData.put("timestamp", log.getTimestamp());
        // Null or empty message, host and type are left out of the payload; timestamp,
        // samplingRate and severity are always present.
        if (log.getMessage() != null && !log.getMessage().isEmpty()) {
            logData.put("message", log.getMessage());
        }
        if (log.getHost() != null && !log.getHost().isEmpty()) {
            logData.put("host", log.getHost());
        }
        // secured appears whenever the host string parsed as a URL, even if its host name is empty
        // and host was omitted.
        if (log.isSecured() != null) {
            logData.put("secured", log.isSecured());
        }
        logData.put("samplingRate", log.getSamplingRate());
        if (log.getType() != null && !log.getType().isEmpty()) {
            logData.put("type", log.getType());
        }
        // For NONE this writes an empty severity string.
        logData.put("severity", log.getLevelName());

        if (log.getNodes() != null) {
            for (SCSLogNode node : log.getNodes()) {
                logData.put(node.getName(), node.getJSONObject());
            }
        }

        return logData;
    }

    /**
     * Log a vast error and send it to the remote logger.
     *
     * @param vastErrorRemoteLogger the vast error remote logger.
     * @param vastError the vast error.
     * @param errorAdditionalInfo the additional error info.
     * @param vastXml the vast XML (Optional).
     */
    public static void logVastError(
        @Nullable SCSVastErrorRemoteLogger vastErrorRemoteLogger,
        @NonNull SCSVastConstants.VastError vastError,
        @Nullable String errorAdditionalInfo,
        @Nullable String vastXml
    ) {
        // With no logger nothing happens, not even the local debug log.
        if (vastErrorRemoteLogger != null) {
            String errorDescription = vastError.getDescription();
            if (errorAdditionalInfo != null && errorAdditionalInfo.length() > 0) {
                // For example, description "Parse error" with info "bad tag" becomes "Parse error
                // (bad tag )", keeping the space before the closing parenthesis.
                errorDescription = errorDescription.concat(" (" + errorAdditionalInfo + " )");
            }

            SCSLog.getSharedInstance().logDebug(TAG, errorDescription);

            // The enum constant name serves as the error identifier, followed by the built
            // description, both error codes, the optional VAST XML, and null for the last
            // argument.
            vastErrorRemoteLogger.logError(
                vastError.name(),
                errorDescription,
                vastError.getVastErrorCode(),
                vastError.getTechnicalErrorCode(),
                vastXml,
                null
            );
        }
    }

}
