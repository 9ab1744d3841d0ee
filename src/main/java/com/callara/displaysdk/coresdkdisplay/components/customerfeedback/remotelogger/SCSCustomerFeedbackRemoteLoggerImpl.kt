/*
 * Sends customer feedback through a general remote logger. By default it wraps a new remote logger
 * aimed at a fixed intake URL and source. At construction it sets every sampling rate to 1 and the
 * minimum level to DEBUG. Each feedback message is then built as an INFO log with the feedback tag
 * and the given nodes, and sent without a callback.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLogger
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLoggerInterface
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode

class SCSCustomerFeedbackRemoteLoggerImpl(
    private val remoteLogger: SCSRemoteLoggerInterface = SCSRemoteLogger(
        FEEDBACK_DATADOG_ENDPOINT_URL,
        FEEDBACK_LOGGER_SOURCE
    ),
) : SCSCustomerFeedbackRemoteLogger {

    /**
     * Runs once per instance, before any call to log, so these settings apply to every feedback
     * message, including when a logger is injected.
     */
    init {
        remoteLogger.updateSamplingRates(
            1,
            1,
            1,
            1
        )

        remoteLogger.setMinimumLogLevel(SCSRemoteLog.LogLevel.DEBUG)
    }

    override fun setLoggerEndPoint(loggerEndPoint: String) =
        remoteLogger.updateEndPoint(loggerEndPoint)

    override fun log(message: String, nodes: List<SCSLogNode>) {
        remoteLogger.generateLog(
            message,
            SCSRemoteLog.LogLevel.INFO,
            FEEDBACK_TAG,
            null,
            nodes,
        )?.also {
            // generateLog can return null, and in that case nothing is sent.
            remoteLogger.log(it, null)
        }
    }

    private companion object {
        const val FEEDBACK_DATADOG_ENDPOINT_URL =
            "https://browser-http-intake.logs.datadoghq.eu/v1/input/DATADOG_CLIENT_TOKEN?&service=ad-display-feedback&ddtags=adFeedback&ddsource=displaysdk"
        const val FEEDBACK_LOGGER_SOURCE = "displaysdk"
        const val FEEDBACK_TAG = "adFeedback"
    }
}
