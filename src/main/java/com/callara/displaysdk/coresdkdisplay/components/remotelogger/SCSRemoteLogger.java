/*
 * Turns log events into JSON, queues them and posts them to a remote endpoint over OkHttp.
 * generateLog first filters by minimum level and then by a random sampling rate, returning null
 * when a log is dropped. log converts an accepted log to JSON, appends it to pendingLogs and calls
 * sendLogs at once. sendLogs moves the whole queue into one POST and puts the batch back in the
 * queue only on a network failure. The endpoint, headers, minimum level and per-level rates start
 * from reset's defaults and can be replaced by either configureFromRemoteConfig overload or by the
 * update methods.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig;
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * SCSRemoteLogger: define remote logging system
 */
public class SCSRemoteLogger implements SCSRemoteLoggerInterface {
    private static final String TAG = SCSRemoteLogger.class.getSimpleName();


    /**
     * Queue of serialized logs waiting to be posted; the list also serves as the lock for log,
     * sendLogs and the failure callback, so every read or change of it happens under that monitor.
     */
    @NonNull
    private final List<JSONObject> pendingLogs = new ArrayList<>();
    @NonNull
    private String endPointUrl;
    @Nullable
    private List<Map<String, String>> customHeaders;
    /**
     * Stored in milliseconds: configureFromRemoteConfig multiplies the remote value in seconds by
     * 1000, so 60 becomes 60000, matching reset's default.
     */
    private long logSendingInterval;
    /**
     * A rate N lets roughly one log in N through canSendLogForLevel; 0 blocks the level completely
     * and 1 lets every log through.
     */
    private int debugSamplingRate;
    private int infoSamplingRate;
    private int warningSamplingRate;
    private int errorSamplingRate;
    /**
     * Logs whose level number is below this level's number are rejected before any sampling is
     * done.
     */
    @NonNull
    private SCSRemoteLog.LogLevel minimumLogLevel;
    @NonNull
    private String clientCategory;
    @NonNull
    private OkHttpClient okHttpClient;
    /**
     * Built once by configureDateFormat and used only by currentTimestamp to stamp each generated
     * log.
     */
    @NonNull
    private SimpleDateFormat dateFormat;

    /**
     * 构造函数
     * @param defaultEndPointUrl 默认终点URL
     * @param clientCategory 客户端类别
     */
    public SCSRemoteLogger(@NonNull String defaultEndPointUrl, @NonNull String clientCategory) {
        // Uses the shared cookie-less OkHttp client; the package-private overload lets another
        // client be injected.
        this(defaultEndPointUrl, clientCategory, SCSUtil.getSharedOkHttpClientWithoutCookies());
    }

    /**
     * 构造函数
     * @param defaultEndpointUrl 默认终点URL
     * @param clientCategory 客户端类别
     * @param okHttpClient okHttp请求客户端
     */
    @SuppressWarnings({"WeakerAccess"})
    SCSRemoteLogger(@NonNull String defaultEndpointUrl, @NonNull String clientCategory, @NonNull OkHttpClient okHttpClient) {
        this.clientCategory = clientCategory;
        this.okHttpClient = okHttpClient;

        // reset assigns every configuration field, so the @NonNull fields hold values before any
        // method reads them.
        reset(defaultEndpointUrl);
        configureDateFormat();
    }

    /**
     * 获取挂起日志数量
     * @return 数量
     */
    public int getNumberOfPendingLogs() {
        return pendingLogs.size();
    }

    /**
     * 获取客户端类别
     * @return 字符串
     */
    @NonNull
    public String getClientCategory() {
        return clientCategory;
    }

    /**
     * 获取终点url
     * @return 字符串url
     */
    @NonNull
    public String getEndPointUrl() {
        return endPointUrl;
    }

    /**
     * 获取定制的http请求头
     */
    @Nullable
    public List<Map<String, String>> getCustomHeaders() {
        return customHeaders;
    }

    /**
     * 获取日志发送间隔
     */
    @SuppressWarnings("unused")
    public long getLogSendingInterval() {
        return logSendingInterval;
    }

    /**
     * 获取debug模式采样率
     */
    public int getDebugSamplingRate() {
        return debugSamplingRate;
    }

    /**
     * 设置debug模式采样率
     * @param rate 采样率
     */
    @SuppressWarnings("SameParameterValue")
    void setDebugSamplingRate(int rate) {
        debugSamplingRate = rate;
    }

    /**
     * 获取信息
     * @return 信息采样率
     */
    public int getInfoSamplingRate() {
        return infoSamplingRate;
    }

    /**
     * 设置信息采样率
     * @param rate 信息采样率
     */
    @SuppressWarnings("SameParameterValue")
    void setInfoSamplingRate(int rate) {
        infoSamplingRate = rate;
    }

    /**
     * 获取警告采样率
     * @return 警告采样率
     */
    @SuppressWarnings("unused")
    public int getWarningSamplingRate() {
        return warningSamplingRate;
    }

    /**
     * 设置警告采样率
     * @param rate 采样率
     */
    @SuppressWarnings("SameParameterValue")
    void setWarningSamplingRate(int rate) {
        warningSamplingRate = rate;
    }

    /**
     * 获取错误采样率
     * @return 错误采样率
     */
    @SuppressWarnings("unused")
    public int getErrorSamplingRate() {
        return errorSamplingRate;
    }

    /**
     * 设置错误采样率
     * @param rate 采样率
     */
    @SuppressWarnings("SameParameterValue")
    void setErrorSamplingRate(int rate) {
        errorSamplingRate = rate;
    }

    /**
     * 获取最小日志记录级别
     */
    @NonNull
    public SCSRemoteLog.LogLevel getMinimumLogLevel() {
        return minimumLogLevel;
    }

    /**
     * 设置最小日志记录级别
     */
    @Override
    public void setMinimumLogLevel(@NonNull SCSRemoteLog.LogLevel level) {
        minimumLogLevel = level;
    }

    /**
     * 更新终点url
     * @param endPointUrl 字符串
     */
    @Override
    public synchronized void updateEndPoint(@NonNull String endPointUrl) {
        this.endPointUrl = endPointUrl;
    }

    /**
     * 更新采样率
     */
    @Override
    public void updateSamplingRates(@Nullable Integer debugRate, @Nullable Integer infoRate, @Nullable Integer warningRate, @Nullable Integer errorRate) {
        // A null argument leaves that level's rate unchanged, and negative values are clamped to
        // 0, so -5 becomes 0 and that level is never sent.
        if(debugRate != null) {
            setDebugSamplingRate(Math.max(0, debugRate));
        }

        if(infoRate != null) {
            setInfoSamplingRate(Math.max(0, infoRate));
        }

        if(warningRate != null) {
            setWarningSamplingRate(Math.max(0, warningRate));
        }

        if(errorRate != null) {
            setErrorSamplingRate(Math.max(0, errorRate));
        }
    }


    /**
     * 从远程配置设置
     * @param remoteConfig 远程配置
     */
    @SuppressWarnings("unchecked")
    public synchronized void configureFromRemoteConfig(@NonNull Map<String, Object> remoteConfig) {
        Object currentObj;

        // URL
        String url = (String) remoteConfig.get("URL");

        // A missing or empty URL keeps the current endpoint instead of clearing it.
        if(url != null && !url.isEmpty()) {
            endPointUrl = url;
        }

        // custom HTTP headers
        currentObj = remoteConfig.get("customHTTPHeaders");

        if(currentObj instanceof List) {
            // Any list under this key replaces the old headers, so an empty list, or one whose
            // entries all lack a non-empty string name and value, leaves customHeaders null; when
            // the key is absent, the previous headers are kept.
            customHeaders = null;

            for(Object entry : (List)currentObj) {
                if(entry instanceof Map) {
                    Object name = ((Map) entry).get("name");
                    Object value = ((Map) entry).get("value");

                    if(name instanceof String && !((String)name).isEmpty() && value instanceof String && !((String)value).isEmpty()) {
                        if(customHeaders == null) {
                            customHeaders = new ArrayList<>();
                        }

                        Map<String, String> nameValuePair = new HashMap<>();

                        nameValuePair.put("name", (String)name);
                        nameValuePair.put("value", (String)value);

                        customHeaders.add(nameValuePair);
                    }
                }
            }
        }

        // minimum log level
        currentObj = remoteConfig.get("minLogLevel");

        if(currentObj instanceof String) {
            minimumLogLevel = SCSRemoteLog.LogLevel.logLevelByName((String)currentObj);
        }

        // log sending interval
        currentObj = remoteConfig.get("sendingLogsInterval");

        if(currentObj instanceof Number) {
            // The remote value is in seconds; a fractional value such as 1.5 is truncated to 1 by
            // longValue before scaling, giving 1000.
            logSendingInterval = ((Number)currentObj).longValue() * 1000;
        }

        // sampling rates
        currentObj = remoteConfig.get("samplingRate");

        if(currentObj instanceof Map) {
            Object debugRate = ((Map)currentObj).get("debug");
            Object infoRate = ((Map)currentObj).get("info");
            Object warningRate = ((Map)currentObj).get("warning");
            Object errorRate = ((Map)currentObj).get("error");

            if(debugRate instanceof Number) {
                // Only numeric entries are applied; intValue truncates, so 2.7 becomes 2, and
                // levels missing from the map keep their current rate.
                debugSamplingRate = ((Number)debugRate).intValue();
            }

            if(infoRate instanceof Number) {
                infoSamplingRate = ((Number)infoRate).intValue();
            }

            if(warningRate instanceof Number) {
                warningSamplingRate = ((Number)warningRate).intValue();
            }

            if(errorRate instanceof Number) {
                errorSamplingRate = ((Number)errorRate).intValue();
            }
        }
    }

    /**
     * 从远程配置设置
     * @param loggerConfig log配置
     */
    @Override
    public synchronized void configureFromRemoteConfig(@Nullable SCSRemoteConfig.LoggerConfig loggerConfig) {
        // Unlike the Map overload, this one always overwrites the level and all four rates, using
        // -1 for any level missing from the config's rate map.
        if(loggerConfig != null) {
            String url = loggerConfig.getEndPointUrl();

            if(url != null && !url.isEmpty()) {
                endPointUrl = url;
            }

            minimumLogLevel = loggerConfig.getMinLogLevel();

            Map<SCSRemoteLog.LogLevel, Integer> samplingRates = loggerConfig.getSamplingRates();

            Integer rate;

            rate = samplingRates.get(SCSRemoteLog.LogLevel.DEBUG);

            debugSamplingRate = rate != null ? rate : -1;

            rate = samplingRates.get(SCSRemoteLog.LogLevel.INFO);

            infoSamplingRate = rate != null ? rate : -1;

            rate = samplingRates.get(SCSRemoteLog.LogLevel.WARNING);

            warningSamplingRate = rate != null ? rate : -1;

            rate = samplingRates.get(SCSRemoteLog.LogLevel.ERROR);

            errorSamplingRate = rate != null ? rate : -1;
        }
        else {
            // A null config sets the minimum level to NONE and every rate to -1.
            minimumLogLevel = SCSRemoteLog.LogLevel.NONE;
            debugSamplingRate = -1;
            infoSamplingRate = -1;
            warningSamplingRate = -1;
            errorSamplingRate = -1;
        }
    }

    /**
     * 记录日志
     */
    @Override
    public void log(@NonNull SCSRemoteLog log, @Nullable List<SCSLogNode> generalNodes) {
        // Conversion, enqueueing and the sendLogs call run under the queue lock; sendLogs takes
        // the same monitor again, which Java allows because the lock is reentrant.
        synchronized (pendingLogs) {
            JSONObject jsonObject = SCSRemoteLogUtils.generateJSONObject(log, generalNodes);

            // If the JSON cannot be built, only a debug line is written and nothing is queued or
            // sent.
            if(jsonObject != null) {
                pendingLogs.add(jsonObject);
                // Every accepted log triggers a send at once, so the queue normally holds only the
                // new log plus any batch returned by an earlier network failure.
                sendLogs();

            } else {
                SCSLog.getSharedInstance().logDebug(TAG, "Unable to create JSON for log " + log);
            }
        }
    }

    /**
     * 重置
     * 一般在构造函数中调用
     * @param defaultEndPointUrl 默认endPoint url
     */
    public void reset(@NonNull String defaultEndPointUrl) {
        // Restores the default endpoint, headers, level and rates; the default rates let about 1
        // in 10000 debug, 1 in 1000 info and 1 in 100 warning and error logs through.
        endPointUrl = defaultEndPointUrl;
        customHeaders = SCSConstants.RemoteLogging.CONFIG_DEFAULT_CUSTOM_HEADER;
        logSendingInterval = SCSConstants.RemoteLogging.CONFIG_DEFAULT_LOG_SENDING_INTERVAL;
        debugSamplingRate = SCSConstants.RemoteLogging.CONFIG_DEFAULT_DEBUG_SAMPLING_RATE;
        infoSamplingRate = SCSConstants.RemoteLogging.CONFIG_DEFAULT_INFO_SAMPLING_RATE;
        warningSamplingRate = SCSConstants.RemoteLogging.CONFIG_DEFAULT_WARNING_SAMPLING_RATE;
        errorSamplingRate = SCSConstants.RemoteLogging.CONFIG_DEFAULT_ERROR_SAMPLING_RATE;
        minimumLogLevel = SCSConstants.RemoteLogging.CONFIG_DEFAULT_MINIMUM_LOG_LEVEL;
    }

    /**
     * 设置日志日期格式
     * 一般在构造函数中调用
     */
    private void configureDateFormat() {
        // The pattern gives millisecond precision and a numeric zone offset; with the UTC zone the
        // offset is always +0000, whatever the device's zone is.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 生成日志
     * @param message 消息
     */
    @Nullable
    @Override
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel logLevel) {
        // The shorter overloads all pass nulls down to the five-argument version, where the
        // filtering happens.
        return generateLog(message, logLevel, null, null);
    }

    /**
     * 生成日志
     * @param message 消息
     * @param eventType  事件
     */
    @Nullable
    @Override
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel logLevel, @Nullable String eventType) {
        return generateLog(message, logLevel, eventType, null, null);
    }

    /**
     * 生成日志
     * @param message 消息
     * @param eventType  事件
     * @param baseUrl 基础url
     */
    @Nullable
    @Override
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel logLevel, @Nullable String eventType, @Nullable String baseUrl) {
        return generateLog(message, logLevel, eventType, baseUrl, null);
    }

    @Nullable
    @Override
    public SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel logLevel, @Nullable String eventType, @Nullable String baseUrl, @Nullable List<SCSLogNode> additionalNodes) {
        // Filtering happens when the log is created, so a null return means the log was dropped by
        // level or by sampling and log() should not be called.
        if(canSendLogForLevel(logLevel)) {
            // The rate used for the decision is stored in the log itself, along with the formatted
            // timestamp and the client category.
            return new SCSRemoteLog(currentTimestamp(), message, clientCategory, logLevel, samplingRateForLevel(logLevel), eventType, baseUrl, additionalNodes);
        }

        return null;
    }

    /**
     * 发送日志
     */
    @SuppressWarnings("WeakerAccess")
    void sendLogs() {
        synchronized (pendingLogs) {
            // An empty queue sends nothing, which also covers a sendLogs call that finds the queue
            // already drained by an earlier call.
            if (pendingLogs.size() <= 0) {
                return;
            }

            // The batch is copied and the queue cleared before the asynchronous call starts, so
            // logs added while the request is in flight go into the next batch instead of being
            // sent twice.
            final List<JSONObject> currentLogs = new ArrayList<>(pendingLogs);

            pendingLogs.clear();

            Request request = requestFromPendingLogs(currentLogs);

            // enqueue runs the request on OkHttp's threads; both callbacks therefore run off the
            // caller's thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // Any HTTP response outside the success range drops the batch for good, since
                    // only onFailure puts the logs back in the queue.
                    if(response.isSuccessful()) {
                        SCSLog.getSharedInstance().logDebug(TAG, "logs sent successfully");
                        logSendingCallback(true);

                    } else {
                        SCSLog.getSharedInstance().logDebug(TAG, "logs not sent, discarding...");
                        logSendingCallback(false);
                    }

                    // The response is closed to release its connection, and any error from close
                    // is ignored so it cannot escape the callback.
                    try {
                        response.close();
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    SCSLog.getSharedInstance().logDebug(TAG, "logs not sent, retrying...");

                    // On a network failure the batch is put back in the queue and goes out with
                    // the next log's sendLogs call; the protected logSendingCallback hook runs
                    // here while the queue lock is held.
                    synchronized (pendingLogs) {
                        pendingLogs.addAll(currentLogs);
                        logSendingCallback(false);
                    }
                }
            });
        }
    }

    /**
     * 日志发送回调
     * @param status 状态
     */
    @SuppressWarnings({"EmptyMethod", "unused"})
    protected void logSendingCallback(@SuppressWarnings("unused") boolean status) {

    }

    /**
     * 处理请求
     * @param pendingLogs 挂起的日志
     * @return 有配置好的请求对象
     */
    @NonNull
    private Request requestFromPendingLogs(List<JSONObject> pendingLogs) {
        // Uses whatever endPointUrl holds when the batch is built, so an updateEndPoint call
        // affects only later sends.
        Request.Builder requestBuilder = new Request.Builder().url(endPointUrl);

        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Accept", "application/json");

        // Headers are checked again here because customHeaders may hold the default constant list
        // assigned by reset, not only entries filtered by configureFromRemoteConfig.
        if (customHeaders != null) {
            for (Map<String, String> entry: customHeaders) {
                String name = entry.get("name");
                String value = entry.get("value");

                if(name != null && !name.isEmpty() && value != null && !value.isEmpty()) {
                    requestBuilder.addHeader(name, value);
                }
            }
        }

        // List.toString joins each JSONObject's JSON text inside brackets separated by commas, so
        // the body is a JSON array of the batched logs.
        requestBuilder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), pendingLogs.toString()));

        return requestBuilder.build();
    }

    /**
     * 能否发送
     * @return 能发送为True
     */
    @SuppressWarnings("SimplifiableIfStatement")
    boolean canSendLogForLevel(@NonNull SCSRemoteLog.LogLevel logLevel) {
        // Example: with the minimum level at WARNING, an INFO log is rejected here if INFO's level
        // number is lower than WARNING's.
        if(logLevel.getLevel() < minimumLogLevel.getLevel()) {
            return false;
        }

        final int rate = samplingRateForLevel(logLevel);

        // A rate of 0 returns false, so the modulo below never divides by zero.
        if(rate != 0) {
            // nextInt returns 0 to Integer.MAX_VALUE - 1, so with rate 100 about one value in 100
            // gives remainder 0 and the log is kept; rate 1 always keeps it.
            return new Random().nextInt(Integer.MAX_VALUE) % rate == 0;
        }

        return false;
    }

    /**
     * 获取采样率
     */
    private int samplingRateForLevel(@NonNull SCSRemoteLog.LogLevel logLevel) {
        // Only the four listed levels have rates; any other level falls through and gets 0.
        switch (logLevel) {
            case DEBUG:
                return debugSamplingRate;
            case INFO:
                return infoSamplingRate;
            case WARNING:
                return warningSamplingRate;
            case ERROR:
                return errorSamplingRate;
            default:
                break;
        }

        // A rate of 0 makes canSendLogForLevel return false, so logs at levels without a rate are
        // never generated.
        return 0;
    }

    /**
     * 获取当前时间戳
     * @return 字符串时间
     */
    @SuppressWarnings("unused")
    @NonNull
    private String currentTimestamp() {
        // Formats the current time in UTC with the pattern set by configureDateFormat.
        synchronized (dateFormat) {
            return dateFormat.format(new Date());
        }
    }
}
