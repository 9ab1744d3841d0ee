/*
 * Holds one remote log entry whose values are set only in the constructor: timestamp, message,
 * category, severity, sampling rate, type, optional nodes and a push target parsed once from a
 * host string. The LogLevel enum maps lowercase severity names to ordered integer levels, and
 * getLevelName reverses that mapping so a level read by name can be written back as text. Host
 * name and secured flag are derived from the parsed URL on demand, and equality and hashing leave
 * that URL out entirely.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * A remote log object
 */
public class SCSRemoteLog {

    /**
     * Log severity level
     */
    public enum LogLevel {
        /**
         * Numeric levels rise with severity, from DEBUG at 0 to ERROR at 3, with NONE at 4 above
         * every real severity.
         */
        DEBUG(0),
        INFO(1),
        WARNING(2),
        ERROR(3),
        NONE(4);

        private int level;

        LogLevel(int _level) {
            level = _level;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Matches names exactly and case-sensitively: "warning" gives WARNING, while "Warning",
         * "warn" or an empty string fall through to NONE rather than failing.
         */
        @NonNull
        public static LogLevel logLevelByName(@NonNull String levelName) {
            switch (levelName) {
                case "debug":
                    return DEBUG;
                case "info":
                    return INFO;
                case "warning":
                    return WARNING;
                case "error":
                    return ERROR;
                default:
                    return NONE;
            }
        }
    }

    /**
     * Log creation timestamp
     */
    @NonNull private String timestamp;

    /**
     * Log message
     */
    @Nullable private String message;

    /**
     * Log category
     */
    @NonNull private String category;

    /**
     * Log severity
     */
    @NonNull private LogLevel level;

    /**
     * Log overall sampling rate
     */
    @IntRange(from = 0)
    private int samplingRate;

    /**
     * Log type, or cause
     */
    @Nullable private String type;

    /**
     * Log URL target
     */
    @Nullable private URL baseUrl;

    /**
     * List of additional objects to log
     */
    @Nullable private List<SCSLogNode> nodes;

    /**
     * Creates a new complete remote log object
     *
     * @param timestamp creation timestamp
     * @param message log message
     * @param category log category
     * @param level log severity
     * @param samplingRate log overall sampling rate
     * @param type log type
     * @param host log push host
     * @param nodes list of additional objects
     */
    public SCSRemoteLog(@NonNull String timestamp, @Nullable String message, @NonNull String category, @NonNull LogLevel level, @IntRange(from = 0) int samplingRate, @Nullable String type, @Nullable String host, @Nullable List<SCSLogNode> nodes) {
        this.timestamp = timestamp;
        this.message = message;
        this.category = category;
        this.level = level;
        this.samplingRate = samplingRate;
        this.type = type;
        this.nodes = nodes;
        // A host that doesn't parse as an absolute URL, including a null one, throws
        // MalformedURLException here and leaves baseUrl null, so getHost and isSecured return null
        // instead of construction failing.
        try {
            this.baseUrl = new URL(host);
        } catch (MalformedURLException ignored) { }
    }

    /**
     * Retrieves the remote log timestamp
     *
     * @return remote log timestamp
     */
    @NonNull
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Retrieves the remote log message
     *
     * @return remote log message
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * Retrieves the remote log category
     *
     * @return remote log category
     */
    @NonNull
    public String getCategory() {
        return category;
    }

    /**
     * Retrieves the remote log severity
     *
     * @return remote log severity
     */
    @NonNull
    public LogLevel getLevel() {
        return level;
    }

    /**
     * Retrieves the remote log severity name
     *
     * @return remote log severity name
     */
    @NonNull
    public String getLevelName() {
        // NONE, or any level without its own case in logLevelName, yields an empty string.
        return logLevelName(this.level);
    }

    /**
     * Retrieves the remote log overall sampling rate
     *
     * @return remote log overall sampling rate
     */
    @IntRange(from = 0)
    public int getSamplingRate() {
        return samplingRate;
    }

    /**
     * Retrieves the remote log type
     *
     * @return remote log type
     */
    @Nullable
    public String getType() {
        return type;
    }

    /**
     * Retrieves the remote log push host
     *
     * @return remote log push host
     */
    @Nullable
    public String getHost() {
        // Returns only the host name component, so a host string given with scheme, port and path
        // comes back without them.
        if (baseUrl != null) {
            return baseUrl.getHost();
        } else {
            return null;
        }
    }

    /**
     * Tells whether the remote log push host is secured or not.
     *
     * @return {@code true} if the host is secured, {@code false} if it is HTTP, {@code null} if the push host is unknown
     */
    @Nullable
    public Boolean isSecured() {
        if (baseUrl != null) {
            // The protocol is lowercased before comparing, so only https counts as secured and
            // every other parsed scheme, not just http, reports false.
            return baseUrl.getProtocol().toLowerCase().equals("https");
        } else {
            return null;
        }
    }

    /**
     * Retrieves the additional remote log objects
     *
     * @return additional remote log objects
     */
    @Nullable
    public List<SCSLogNode> getNodes() {
        return nodes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SCSRemoteLog)) return false;
        SCSRemoteLog that = (SCSRemoteLog) o;
        // Compares every field except baseUrl, so two logs that differ only in push host are
        // equal.
        return samplingRate == that.samplingRate &&
                (timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null) &&
                (message != null ? message.equals(that.message) : that.message == null) &&
                (category != null ? category.equals(that.category) : that.category == null) &&
                level == that.level &&
                (type != null ? type.equals(that.type) : that.type == null) &&
                (nodes != null ? nodes.equals(that.nodes) : that.nodes == null);
    }

    @Override
    public int hashCode() {
        // Boxes samplingRate and hashes the same seven fields that equals compares, keeping equal
        // logs on equal hash codes.
        return Arrays.hashCode(new Object[]{timestamp, message, category, level, samplingRate, type, nodes});
    }

    /**
     * Retrieves the log severity name corresponding {@code LogLevel} value
     *
     * @param lvl {@code LogLevel} value
     * @return severity name
     */
    @NonNull
    private String logLevelName(@NonNull LogLevel lvl) {
        // Inverse of LogLevel.logLevelByName for the four real levels; NONE hits the default and
        // becomes an empty string, which logLevelByName maps back to NONE.
        switch (lvl) {
            case DEBUG:
                return "debug";
            case INFO:
                return "info";
            case WARNING:
                return "warning";
            case ERROR:
                return "error";
            default:
                return "";
        }
    }
}
