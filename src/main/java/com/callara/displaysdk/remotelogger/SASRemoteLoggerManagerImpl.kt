/*
 * Turns the SDK's loading, rendering, Open Measurement and VAST events into remote logs. It keeps
 * the state of the current load (placement, ad format, adapter, extra and mediation parameters,
 * channel, bidding) that callers set, and the ad call's URL, POSTed JSON message and response for
 * the error logs of the ad call. It is configured from the remote configuration, and sends each
 * event that passes the level and sampling filters through one SASRemoteLoggerImpl, with the nodes
 * that event needs.
 */
package com.callara.displaysdk.remotelogger

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogMeasureNode
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogOpenMeasurementNode
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogVastErrorNode
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.RemoteLogging
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.node.SASLogMediaNode
import com.callara.displaysdk.remotelogger.node.SASLogMediationNode
import com.callara.displaysdk.util.SASConfigurationInterface
import org.json.JSONObject

/**
 * @param expectedFormatType The format type the placement is loaded for.
 */
internal class SASRemoteLoggerManagerImpl(
    private val expectedFormatType: SASAdFormatType,
    contextInfo: SASContextInfo,
    private val sdkConfiguration: SASConfigurationInterface
) : SASRemoteLoggerManager {

    /**
     * One logger serves every event of this manager. It builds each log, filters it by the level
     * and sampling set in configure, and sends it.
     */
    private val remoteLogger = SASRemoteLoggerImpl(contextInfo, sdkConfiguration)

    /**
     * These are set by configure, so any log sent before then carries network 0 and no base URL.
     */
    private var networkId = 0L
    private var adCallBaseUrl: String? = null
    private var isInappBidding = false

    /**
     * This is the state of the current load, set by the setters, adCallDidStart and
     * adRenderingDidStart, and read by log for every later event. Nothing in this class clears it,
     * so a value stays until it is replaced.
     */
    private var adPlacement: SASAdPlacement? = null
    private var adFormatType: SASAdFormatType? = null
    private var adAdapterClassName: String? = null
    private var adExtraParameters: Map<String, Any?>? = null
    private var mediationParameters: SASRemoteLoggerManager.MediationParameters? = null
    private var channelType = SASRemoteLogger.ChannelType.UNKNOWN
    private var biddingResponseDate: Long? = null

    /**
     * These timings and payloads let the error logs include the request and the response, and let
     * durations be measured from their start times.
     */
    private var adCallStartTime = 0L
    private var adCallUrl: String? = null
    private var adCallJsonMessage: String? = null
    private var adResponse: String? = null
    private var mediaLoadingStartTime = 0L

    /**
     * The setters only store the value, which takes effect from the next event logged.
     */
    override fun setCurrentAdFormatType(adFormatType: SASAdFormatType) {
        this.adFormatType = adFormatType
    }

    override fun setCurrentAdAdapterClassName(adapterClassName: String?) {
        adAdapterClassName = adapterClassName
    }

    override fun setCurrentAdExtraParameters(extraParameters: Map<String, Any?>?) {
        adExtraParameters = extraParameters
    }

    /**
     * A non-null value adds a mediation node to every later log, and null removes it.
     */
    override fun setCurrentMediationParameters(mediationParameters: SASRemoteLoggerManager.MediationParameters?) {
        this.mediationParameters = mediationParameters
    }

    override fun setCurrentChannelType(channelType: SASRemoteLogger.ChannelType) {
        this.channelType = channelType
    }

    /**
     * This must be on the same clock as System.currentTimeMillis, because adRenderingDidStart
     * subtracts it from that time.
     */
    override fun setCurrentBiddingResponseDate(responseDate: Long) {
        biddingResponseDate = responseDate
    }

    override fun configure(
        loggerConfig: SCSRemoteConfig.LoggerConfig?,
        networkId: Long,
        adCallBaseUrl: String,
        isInappBidding: Boolean
    ) {
        // A null logger config sets the minimum level to NONE, so nothing is sent.
        remoteLogger.configureFromRemoteConfig(loggerConfig)
        // These values go out with each log: the base URL through generateLog, and the network id
        // and bidding flag through remoteLogger.log.
        this.networkId = networkId
        this.adCallBaseUrl = adCallBaseUrl
        this.isInappBidding = isInappBidding
    }

    /**
     * Call this before the finish, timeout, error and parsing logs, which read the start time, URL
     * and JSON message saved here.
     */
    override fun adCallDidStart(adPlacement: SASAdPlacement, adCallUrlString: String, adCallPostParameters: Map<String, Any>) {
        this.adPlacement = adPlacement
        adCallStartTime = System.currentTimeMillis()
        adCallUrl = adCallUrlString
        // The JSON message is the POSTed parameters as the ad call sends them
        adCallJsonMessage = JSONObject(adCallPostParameters).toString()
        log("Ad call started: $adCallUrlString", SCSRemoteLog.LogLevel.DEBUG, TYPE_AD_CALL)
    }

    /**
     * The response is saved before logging so that a later logJsonParsingError can attach it. A
     * call started at 1000 ms and finished at 1350 ms gives an adCallTime of 350. isNoAd switches
     * both the message and the type to noAd.
     */
    override fun logAdCallDidFinish(responseString: String, isNoAd: Boolean) {
        adResponse = responseString
        log(
            if (isNoAd) "Ad call finished with no ad" else "Ad call finished",
            SCSRemoteLog.LogLevel.INFO,
            if (isNoAd) TYPE_NO_AD else TYPE_AD_CALL,
            listOf(measureNode("adCallTime", System.currentTimeMillis() - adCallStartTime))
        )
    }

    /**
     * Besides the URL, JSON message and error message, the timeout log records the ad call timeout
     * from the SDK configuration.
     */
    override fun logAdCallTimeout(exception: java.lang.Exception) =
        log("Ad call timeout: ${exception.message}", SCSRemoteLog.LogLevel.WARNING, TYPE_AD_CALL_TIMEOUT,
            listOf(adCallErrorNode(exception, RemoteLogging.JSON_KEY_ERROR_TIMEOUT_SETTING to sdkConfiguration.adCallTimeout)))

    override fun logAdCallError(exception: java.lang.Exception) =
        log("Ad call error: ${exception.message}", SCSRemoteLog.LogLevel.ERROR, TYPE_AD_CALL_ERROR, listOf(adCallErrorNode(exception)))

    /**
     * This attaches the response saved by logAdCallDidFinish, or null if none has been recorded
     * yet.
     */
    override fun logJsonParsingError(exception: java.lang.Exception) =
        log("Ad response parsing error: ${exception.message}", SCSRemoteLog.LogLevel.ERROR, TYPE_JSON_PARSING_ERROR,
            listOf(adCallErrorNode(exception, RemoteLogging.JSON_KEY_ERROR_AD_RESPONSE to adResponse)))

    /**
     * The placement is set again here, so the logs of this rendering carry it even when no ad call
     * started through this manager. With a bidding response date of 10000 ms and rendering at
     * 10250 ms, biddingResponseAge is 250. Without a date, listOfNotNull leaves the node list
     * empty.
     */
    override fun adRenderingDidStart(adPlacement: SASAdPlacement) {
        this.adPlacement = adPlacement
        // For a bidding response, the time elapsed since the response was received is measured.
        log(
            "Ad rendering started",
            SCSRemoteLog.LogLevel.DEBUG,
            TYPE_AD_RENDERING,
            listOfNotNull(biddingResponseDate?.let { measureNode("biddingResponseAge", System.currentTimeMillis() - it) })
        )
    }

    override fun logAdLoadingSuccess() =
        log("Ad loading success", SCSRemoteLog.LogLevel.INFO, TYPE_AD_LOADING)

    /**
     * The loading logs carry no extra nodes, only the shared state that log adds, and the
     * exception message goes into the text.
     */
    override fun logAdLoadingError(exception: java.lang.Exception) =
        log("Ad loading error: ${exception.message}", SCSRemoteLog.LogLevel.ERROR, TYPE_AD_LOADING_ERROR)

    override fun logAdLoadingTimeout(exception: java.lang.Exception) =
        log("Ad loading timeout: ${exception.message}", SCSRemoteLog.LogLevel.WARNING, TYPE_AD_LOADING_TIMEOUT)

    /**
     * Call this before logMediaDidLoad, whose mediaLoadingTime is measured from this time.
     */
    override fun mediaStartLoading() {
        mediaLoadingStartTime = System.currentTimeMillis()
    }

    /**
     * The media node describes the loaded file. The measure node gives the time since
     * mediaStartLoading: a start at 4200 ms and a load at 4800 ms give 600.
     */
    override fun logMediaDidLoad(
        mediaType: SASLogMediaNode.MediaType,
        containerType: SASLogMediaNode.ContainerType,
        mediaUrl: String,
        bitrate: Long,
        width: Long,
        height: Long,
        duration: Long
    ) = log(
        "Media loaded",
        SCSRemoteLog.LogLevel.INFO,
        TYPE_MEDIA,
        listOf(
            SASLogMediaNode(mediaType, containerType, mediaUrl, bitrate, width, height, duration),
            measureNode("mediaLoadingTime", System.currentTimeMillis() - mediaLoadingStartTime)
        )
    )

    override fun logAdShow() = log("Ad shown", SCSRemoteLog.LogLevel.INFO, TYPE_AD_SHOW)

    override fun logAdClicked() = log("Ad clicked", SCSRemoteLog.LogLevel.INFO, TYPE_AD_CLICK)

    override fun logInvalidAdAdapterError(exception: Exception) =
        log("Invalid ad adapter: ${exception.message}", SCSRemoteLog.LogLevel.ERROR, TYPE_INVALID_AD_ADAPTER)

    /**
     * Both the format actually received and the one this manager was created for are printed in
     * the message.
     */
    override fun logInvalidFormatError(actualFormatType: SASAdFormatType) =
        log("Invalid format type $actualFormatType, $expectedFormatType expected", SCSRemoteLog.LogLevel.ERROR, TYPE_INVALID_FORMAT)

    override fun logMediationError(exception: Exception) =
        log("Mediation error: ${exception.message}", SCSRemoteLog.LogLevel.ERROR, TYPE_MEDIATION_ERROR)

    override fun logOMInfo(vendorName: String?, jsLibraryUrl: String?, type: SCSLogOpenMeasurementNode.ImplementationType) =
        log("Open Measurement session started", SCSRemoteLog.LogLevel.INFO, TYPE_OPEN_MEASUREMENT,
            listOf(SCSLogOpenMeasurementNode(vendorName, jsLibraryUrl, type)))

    /**
     * The exception may be null, in which case the message ends with the text null.
     */
    override fun logOMAPIError(
        exception: Exception?,
        vendorName: String?,
        jsLibraryUrl: String?,
        type: SCSLogOpenMeasurementNode.ImplementationType
    ) = log("Open Measurement error: ${exception?.message}", SCSRemoteLog.LogLevel.ERROR, TYPE_OPEN_MEASUREMENT_ERROR,
        listOf(SCSLogOpenMeasurementNode(vendorName, jsLibraryUrl, type)))

    /**
     * errorName becomes the log message, while the description, VAST XML and both codes go into
     * the VAST error node.
     */
    override fun logError(
        errorName: String,
        description: String,
        vastErrorCode: Int,
        technicalErrorCode: Int,
        vastXml: String?,
        meta: Map<String, Any>?
    ) = log(errorName, SCSRemoteLog.LogLevel.ERROR, TYPE_VAST_ERROR,
        listOf(SCSLogVastErrorNode(description, vastXml, vastErrorCode, technicalErrorCode, meta)))

    /**
     * The error node of a failed ad call: the exception's message, the ad call's URL and JSON
     * message, and the given values.
     */
    private fun adCallErrorNode(exception: Exception, vararg values: Pair<String, Any?>): SCSLogNode = object : SCSLogNode() {
        // The node is built once, when the object is created, so it keeps the URL and JSON message
        // current at that moment. Map.plus lets a passed value replace a default key of the same
        // name.
        private val node = JSONObject(mapOf(
            RemoteLogging.JSON_KEY_ERROR_MESSAGE to exception.message,
            RemoteLogging.JSON_KEY_ERROR_AD_CALL_URL to adCallUrl,
            RemoteLogging.JSON_KEY_ERROR_AD_CALL_JSON_MESSAGE to adCallJsonMessage
        ) + values)

        // The node appears in the log under the root error name.
        override fun getName() = RemoteLogging.JSON_KEY_ROOT_ERROR

        override fun getJSONObject() = node
    }

    /**
     * A measure node pairs a metric name with a value, for example adCallTime with 350.
     */
    private fun measureNode(metricType: String, metricValue: Long): SCSLogNode = SCSLogMeasureNode(
        mapOf(RemoteLogging.KEY_LOG_METRIC_TYPE to metricType, RemoteLogging.KEY_LOG_METRIC_VALUE to metricValue)
    )

    /**
     * Generates the log, which is null when the level or the sampling filters it out, and sends it
     * with the current ad's state; the mediation node is added when mediation parameters are set.
     */
    private fun log(message: String, level: SCSRemoteLog.LogLevel, type: String, nodes: List<SCSLogNode> = listOf()) {
        // The mediation node is rebuilt on every call from the current mediation parameters, so
        // clearing them drops the node from the next log.
        val mediationNode = mediationParameters?.run { SASLogMediationNode(sdkName, sdkVersion, adapterVersion, adapterClassname) }
        // The mediation node is appended after the caller's nodes.
        val log = remoteLogger.generateLog(message, level, type, adCallBaseUrl, nodes + listOfNotNull(mediationNode)) ?: return
        // Every log is sent with the same current state, whatever its type, and both the expected
        // format and the last one set are passed.
        remoteLogger.log(
            log,
            networkId,
            adPlacement,
            expectedFormatType,
            adFormatType,
            adExtraParameters,
            adAdapterClassName,
            channelType,
            isInappBidding
        )
    }

    /**
     * These type strings tag each log. Each log method uses one of them, though logAdCallDidFinish
     * chooses between adCall and noAd.
     */
    private companion object {
        const val TYPE_AD_CALL = "adCall"
        const val TYPE_NO_AD = "noAd"
        const val TYPE_AD_CALL_TIMEOUT = "adCallTimeout"
        const val TYPE_AD_CALL_ERROR = "adCallError"
        const val TYPE_JSON_PARSING_ERROR = "jsonParsingError"
        const val TYPE_AD_RENDERING = "adRendering"
        const val TYPE_AD_LOADING = "adLoading"
        const val TYPE_AD_LOADING_ERROR = "adLoadingError"
        const val TYPE_AD_LOADING_TIMEOUT = "adLoadingTimeout"
        const val TYPE_MEDIA = "media"
        const val TYPE_AD_SHOW = "adShow"
        const val TYPE_AD_CLICK = "adClick"
        const val TYPE_INVALID_AD_ADAPTER = "invalidAdAdapter"
        const val TYPE_INVALID_FORMAT = "invalidFormat"
        const val TYPE_MEDIATION_ERROR = "mediationError"
        const val TYPE_OPEN_MEASUREMENT = "openMeasurement"
        const val TYPE_OPEN_MEASUREMENT_ERROR = "openMeasurementError"
        const val TYPE_VAST_ERROR = "vastError"
    }
}
