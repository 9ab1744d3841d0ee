package com.callara.displaysdk.remotelogger

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSOpenMeasurementRemoteLogger
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSVastErrorRemoteLogger
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.remotelogger.node.SASLogMediaNode

/**
 * This interface allows to centralize OMSDK and VAST remote logging.
 */
interface SASRemoteLoggerManager : SCSOpenMeasurementRemoteLogger, SCSVastErrorRemoteLogger {

    /**
     * Informs the loggerManager of the current ad format type being loaded.
     *
     * @param adFormatType The current ad format type being loaded.
     */
    fun setCurrentAdFormatType(adFormatType: SASAdFormatType)

    /**
     * Informs the loggerManager of the current ad adapter being used.
     *
     * @param adapterClassName The current ad adapter class name.
     */
    fun setCurrentAdAdapterClassName(adapterClassName: String?)

    /**
     * Informs the loggerManager of the current ad's extra parameters.
     *
     * @param extraParameters The current ad's extra parameters.
     */
    fun setCurrentAdExtraParameters(extraParameters: Map<String, Any?>?)

    /**
     * Informs the loggerManager of the current mediation parameters.
     *
     * @param mediationParameters The current mediation parameters.
     */
    fun setCurrentMediationParameters(mediationParameters: MediationParameters?)

    /**
     * Informs the loggerManager of the current channel type.
     *
     * @param channelType The current channel type.
     */
    fun setCurrentChannelType(channelType: SASRemoteLogger.ChannelType)

    /**
     * Informs the loggerManager of the current bidding response date.
     *
     * @param responseDate The current ad's responseDate.
     */
    fun setCurrentBiddingResponseDate(responseDate: Long)


    /**
     * Configures remote loggers.
     *
     * @param loggerConfig Remote logger config.
     * @param networkId Network ID
     * @param adCallBaseUrl Base url of the ad call
     * @param isInappBidding Ad is for in app bidding
     */
    fun configure(
        loggerConfig: SCSRemoteConfig.LoggerConfig?,
        networkId: Long,
        adCallBaseUrl: String,
        isInappBidding: Boolean
    )

    /**
     * Logs the beginning of the ad call to remote loggers.
     *
     * @param adPlacement Current ad placement.
     * @param adCallUrlString Ad call URL.
     * @param adCallPostParameters POSTed ad call parameters.
     */
    fun adCallDidStart(adPlacement: SASAdPlacement, adCallUrlString: String, adCallPostParameters: Map<String, Any>)

    /**
     * Logs ad being rendered to remote loggers.
     *
     * @param adPlacement Current ad placement.
     */
    fun adRenderingDidStart(adPlacement: SASAdPlacement)

    /**
     * Logs an ad loading error.
     *
     * @param exception Exception thrown during ad loading.
     */
    fun logAdLoadingError(exception: java.lang.Exception)

    /**
     * Logs an ad loading timeout.
     *
     * @param exception Exception thrown during ad loading.
     */
    fun logAdLoadingTimeout(exception: java.lang.Exception)

    /**
     * Logs success to remote loggers.
     */
    fun logAdLoadingSuccess()

    /**
     * Logs an ad call error.
     *
     * @param exception Exception thrown during ad call.
     */
    fun logAdCallError(exception: java.lang.Exception)

    /**
     * Logs an ad call timeout.
     *
     * @param exception Exception thrown during ad call.
     */
    fun logAdCallTimeout(exception: java.lang.Exception)

    /**
     * Logs the end of the ad call to remote loggers.
     *
     * @param responseString Response string.
     * @param isNoAd Specifies if the response is a "no ad" ad response.
     */
    fun logAdCallDidFinish(responseString: String, isNoAd: Boolean)

    /**
     * Logs a JSON parsing error.
     *
     * @param exception The exception causing the error.
     */
    fun logJsonParsingError(exception: java.lang.Exception)

    /**
     * Informs that media loading has started.
     */
    fun mediaStartLoading()

    /**
     * Informs that media has loaded.
     */
    fun logMediaDidLoad(
        mediaType: SASLogMediaNode.MediaType,
        containerType: SASLogMediaNode.ContainerType,
        mediaUrl: String,
        bitrate: Long,
        width: Long,
        height: Long,
        duration: Long
    )

    /**
     * Informs that the ad has been shown to the user.
     */
    fun logAdShow()

    /**
     * Informs that the ad has been clicked by the user.
     */
    fun logAdClicked()

    /**
     * Logs invalid ad adapter error
     * @param exception The exception describing the error.
     */
    fun logInvalidAdAdapterError(exception: Exception)

    /**
     * Logs invalid format error
     * @param actualFormatType Final real ad format type
     */
    fun logInvalidFormatError(actualFormatType: SASAdFormatType)

    /**
     * Logs mediation error
     * @param exception The exception describing the error.
     */
    fun logMediationError(exception: Exception)

    /**
     * Parameters describing the mediation SDK and adapter used for a mediated ad.
     *
     * @property sdkName The mediation vendor SDK name
     * @property sdkVersion The mediation vendor SDK version
     * @property adapterVersion The mediation vendor adapter version
     * @property adapterClassname The mediation vendor adapter class name
     */
    data class MediationParameters(
        val sdkName: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val adapterClassname: String
    )

}
