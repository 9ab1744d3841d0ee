package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig;
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;

import java.util.List;

/**
 * 日志记录器
 */
public interface SCSRemoteLoggerInterface {
    /**
     * 从远程配置来记录日志
     * @param loggerConfig log配置
     */
    void configureFromRemoteConfig(@Nullable SCSRemoteConfig.LoggerConfig loggerConfig);

    /**
     * 更新endPoint url
     * @param url 字符串url
     */
    void updateEndPoint(@NonNull String url);

    /**
     * 设置最小日志记录等级
     * @param level 等级
     */
    void setMinimumLogLevel(@NonNull SCSRemoteLog.LogLevel level);

    /**
     * 更新取样率
     */
    void updateSamplingRates(@Nullable Integer debugRate, @Nullable Integer infoRate, @Nullable Integer warningRate, @Nullable Integer errorRate);

    /**
     * 记录
     * @param log 日志
     * @param generalNodes 所有信息点
     */
    void log(@NonNull SCSRemoteLog log, @Nullable List<SCSLogNode> generalNodes);

    /**
     * 生成日志
     * @param message 消息
     * @return 一个日志
     */
    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel logLevel);

    /**
     * 生成日志
     * @param message 消息
     * @param eventType  事件
     */
    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel logLevel, @Nullable String eventType);

    /**
     * 生成日志
     * @param message 消息
     * @param eventType  事件
     * @param baseUrl 基础url
     */
    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel logLevel, @Nullable String eventType, @Nullable String baseUrl);

    /**
     * 生成日志
     * @param message 消息
     * @param eventType 事件
     * @param baseUrl 基础url
     */
    @Nullable
    SCSRemoteLog generateLog(@Nullable String message, @NonNull SCSRemoteLog.LogLevel logLevel, @Nullable String eventType, @Nullable String baseUrl, @Nullable List<SCSLogNode> additionalNodes);
}
