/*
 * Runs one ad call from request info to a usable response: the ad call manager sends the request,
 * the response parser turns the body into ads, ads of unexpected formats are rejected and the VAST
 * processor turns VAST ads into playable ones. A response of another format ends in
 * SASInvalidAdFormatException and one whose VAST ads were all dropped in SASInvalidAdException,
 * both carrying the response's no-ad URL.
 */
package com.callara.displaysdk.adprovider

import com.callara.displaysdk.bidding.SASBiddingCurrency
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.util.location.SCSLocationManager
import com.callara.displaysdk.exception.SASInvalidAdException
import com.callara.displaysdk.exception.SASInvalidAdFormatException
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.model.SASAdResponse
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfig
import com.callara.displaysdk.network.SASAdCallManager
import com.callara.displaysdk.network.SASAdRequestInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.vast.SASVastProcessorImpl
import org.json.JSONObject

/**
 * @param adCallManager The manager performing the ad call.
 * @param adCallTimeout The timeout given to the VAST processing.
 * @param biddingCurrency The bidding currency, set only for in-app bidding calls.
 */
internal class SASAdProviderImpl(
    private val adCallManager: SASAdCallManager,
    private val adCallTimeout: Long,
    private val biddingCurrency: SASBiddingCurrency? = null,
    private val adResponseParser: SASAdResponseParser = SASAdResponseParserImpl()
) : SASAdProvider {

    override suspend fun requestAds(
        adPlacement: SASAdPlacement,
        remoteConfig: SCSRemoteConfig,
        expectedFormatTypes: List<SASAdFormatType>,
        remoteLoggerManager: SASRemoteLoggerManager,
        locationManager: SCSLocationManager,
        dsaConfig: SASDigitalServiceActConfig?
    ): SASAdResponse {
        val adRequestInfo = SASAdRequestInfo(adPlacement, dsaConfig, locationManager.location, biddingCurrency)
        val rawAdResponse = adCallManager.performAdCall(adRequestInfo, remoteConfig, remoteLoggerManager)
        // DSA data is read from the response whenever the application declared it takes part.
        val isDsaRequired = dsaConfig != null && dsaConfig.dsaRequired != SASDigitalServiceActConfig.DsaRequired.NOT_REQUIRED
        val adResponse = adResponseParser.parseResponse(rawAdResponse, remoteLoggerManager, isDsaRequired)

        // The parser drops the no-ad URL once an ad parsed, but an ad rejected below still ends up
        // not shown, so the exceptions take it from the raw response.
        val noAdUrl = adResponse.noAdUrl ?: JSONObject(rawAdResponse).optString(SASAdResponseParserImpl.Companion.RootKeys.NO_AD_URL)
        val expectedFormatAds = adResponse.ads.filter { expectedFormatTypes.contains(it.formatType) }
        if (expectedFormatAds.isEmpty()) {
            val actualFormatType = adResponse.ads.firstOrNull()?.formatType ?: SASAdFormatType.UNKNOWN
            remoteLoggerManager.logInvalidFormatError(actualFormatType)
            throw SASInvalidAdFormatException(
                "The received ad format ($actualFormatType) does not match the expected ones $expectedFormatTypes",
                noAdUrl
            )
        }

        val ads = SASVastProcessorImpl(remoteConfig.iabFrameworksIfAny, adCallTimeout)
            .processAdsIfNeeded(expectedFormatAds, remoteLoggerManager)
        if (ads.isEmpty()) {
            throw SASInvalidAdException("No valid ad remains after VAST processing.", noAdUrl)
        }

        // The app's client-side mediation parameters travel with each ad to the mediation adapter.
        return SASAdResponse(ads.map { it.copy(mediationClientSideParameters = adPlacement.mediationClientSideParameters) }, adResponse.noAdUrl)
    }
}
