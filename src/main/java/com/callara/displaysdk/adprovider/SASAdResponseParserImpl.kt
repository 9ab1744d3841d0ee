/*
 * Turns the raw JSON text of an ad call response into a SASAdResponse holding an ordered list of
 * SASAd candidates. parseResponse builds the JSON tree once and collects every usable entry of the
 * mediation array through parseMediationAds. It then appends the main ad built by parseMainAd,
 * which relies on the opt helpers to turn tracking arrays, verification scripts, video events and
 * DSA data into typed lists or null. Mediation entries that fail are dropped one by one, while a
 * failing main ad only aborts the call when no mediation ad survived. The parser keeps no state
 * between calls, so the helpers can run on any ad JSON object in any order.
 */
package com.callara.displaysdk.adprovider

import android.webkit.URLUtil

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerification
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastAdVerificationResource
import com.callara.displaysdk.exception.SASInvalidAdException
import com.callara.displaysdk.exception.SASJSONException
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdFormatType
import com.callara.displaysdk.model.SASAdResponse
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigAdRender
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigPubRender
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfigTransparency
import com.callara.displaysdk.model.digitalserviceact.SASReceivedDigitalServiceActConfig
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent
import com.callara.displaysdk.util.SASLog
import com.callara.displaysdk.util.extension.getBooleanOrNull
import com.callara.displaysdk.util.extension.getDoubleOrNull
import com.callara.displaysdk.util.extension.getIntOrNull
import com.callara.displaysdk.util.extension.getStringOrNull
import com.callara.displaysdk.util.extension.toMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implementation of the SASAdResponseParser interface.
 * The string passed to parseResponse is expected to be a JSON representation of a JSONObject.
 *
 * ### Structure of a JSONObject:
 *
 * - **ROOT LEVEL**
 *   - inventoryId: Int?
 *   - adCallDate: String?
 *   - networkId: Int?
 *   - noAdUrl: URLString?
 *   - mediationAds: [Ad]?
 *   - ad: Ad?
 *
 * - **AD**
 *   - androidAdapterClassName: String?
 *   - formatType: Int?
 *   - bannerIntegrationType: Int?
 *   - html: String?
 *   - scriptUrl: URLString?
 *   - trackingScript: String? (javascript code)
 *   - impUrl: URLString?
 *   - impUrls: String? (list of comma separated impression URLs)
 *   - impressionPixelInADM: Boolean?
 *   - countClickUrl: URLString?
 *   - trackClickUrls: [URLString]?
 *   - clickUrl: URLString?
 *   - adLoaded: [ViewCount]?
 *   - viewCount: [ViewCount]?
 *   - portraitWidth: Int?
 *   - portraitHeight: Int?
 *   - landscapeWidth: Int?
 *   - landscapeHeight: Int?
 *   - duration: Int?
 *   - closeOnClick: Boolean?
 *   - closeAppearanceDelay: Int?
 *   - native: NativeNode? (see below)
 *   - extraParameters: Dictionary<String, Any>?
 *
 * - **AD VIEW COUNT**
 *   - trackUrl: URLString?
 *   - duration: Int?
 *   - area: Int?
 *
 * - **NATIVE NODE**
 *   - creativeWidth: Int?
 *   - creativeHeight: Int?
 *   - videoUrl: URLString?
 *   - vastUrl: URLString?
 *   - vastMarkup: String? (html code)
 *   - autoclose: Int? (0 or 1)
 *   - skipPolicy: Int?
 *   - audioMode: Int?
 *   - redirectOnFirstClick: Int? (0 or 1)
 *   - trackEvents: TrackEvent?
 *   - videoBlurredBackground: BlurBackground?
 *   - parallaxVideoWidth: Int?
 *   - parallaxVideoHeight: Int?
 *   - parallaxMode: Int?
 *   - parallaxMargins: Dictionary<String, Any>?
 *   - title: String?
 *   - body: String?
 *   - callToAction: String?
 *   - sponsored: String?
 *   - rating: Double?
 *   - icon: NativeIcon?
 *   - coverImage: NativeCover?
 *   - backgroundColor: String?
 *
 * - **TRACK EVENT**
 *   - urlTemplate: URLString
 *
 * - **BLUR BACKGROUND**
 *   - blurRadius: Int
 *
 * - **NATIVE ICON**
 *   - url: URLString
 *   - width: Int
 *   - height: Int
 *
 * - **NATIVE COVER**
 *   - url: URLString
 *   - width: Int
 *   - height: Int
 *
 */
class SASAdResponseParserImpl : SASAdResponseParser {

    /**
     * Key names looked up in the ad response JSON, grouped by the node they belong to; changing a
     * value here changes which field the parser reads.
     */
    companion object {

        /**
         * Keys read directly on the root object of the response, by parseResponse and parseMainAd.
         */
        object RootKeys {
            const val MAIN_AD_ELEMENT = "ad"
            const val MEDIATION_ADS = "mediationAds"
            const val INVENTORY_ID = "inventoryId"
            const val AD_CALL_DATE = "adCallDate"
            const val NETWORK_ID = "networkId"
            const val NO_AD_URL = "noAdUrl"
        }

        /**
         * Keys read inside the ad's "native" object; parseMainAd, optVideoTrackingEvents and
         * optOmSdkAdVerifications all reach into this node.
         */
        object NativeNode {
            const val NODE_NAME = "native"
            const val VIDEO_URL = "videoUrl"
            const val VAST_URL = "vastUrl"
            const val VAST_MARKUP = "vastMarkup"
            const val AUTOCLOSE = "autoclose"
            const val REDIRECT_ON_FIRST_CLICK = "redirectOnFirstClick"
            const val SKIP_POLICY = "skipPolicy"
            const val AUDIO_MODE = "audioMode"
            const val TRACKING_EVENTS_NODE = "trackEvents"
            const val TRACKING_EVENTS_URL_TEMPLATE = "urlTemplate"
            const val BACKGROUND_COLOR = "backgroundColor"
            const val CREATIVE_WIDTH = "creativeWidth"
            const val CREATIVE_HEIGHT = "creativeHeight"
            const val VIDEO_WIDTH = "parallaxVideoWidth"
            const val VIDEO_HEIGHT = "parallaxVideoHeight"
            const val PARALLAX_MODE = "parallaxMode"
            const val PARALLAX_MARGINS = "parallaxMargins"
            const val TITLE = "title"
            const val BODY = "body"
            const val CALL_TO_ACTION = "callToAction"
            const val SPONSORED = "sponsored"
            const val RATING = "rating"

            object Icon {
                const val NODE_NAME = "icon"
                const val URL = "url"
                const val WIDTH = "width"
                const val HEIGHT = "height"
            }

            object Cover {
                const val NODE_NAME = "coverImage"
                const val URL = "url"
                const val WIDTH = "width"
                const val HEIGHT = "height"
            }

            object BlurBackgroundNode {
                const val NODE_NAME = "videoBlurredBackground"
                const val BLUR_RADIUS = "blurRadius"
            }
        }

        /**
         * Keys of each entry of the "viewCount" array, consumed by optViewabilityTrackingEvents,
         * which scales duration by 1000 and area by 1/100.
         */
        object ViewabilityPixel {
            const val ARRAY = "viewCount"
            const val URL = "trackUrl"
            const val DURATION = "duration"
            const val AREA = "area"
        }

        /**
         * Each "adLoaded" entry is an object whose "trackUrl" holds the pixel, read by
         * optAdLoadedPixels.
         */
        object AdLoadedPixel {
            const val ARRAY = "adLoaded"
            const val URL = "trackUrl"
        }

        /**
         * Keys of the "dsa" object, read by optDigitalServiceActConfig only when parseResponse is
         * called with isDsaRequired set.
         */
        object DigitalServiceAct {
            const val NODE_NAME = "dsa"
            const val AD_RENDER = "adrender"
            const val BEHALF = "behalf"
            const val PAID = "paid"
            const val PUB_RENDER = "pubrender"

            object Transparency {
                const val NODE_NAME = "transparency"
                const val DOMAIN = "domain"
                const val DSA_PARAMS = "dsaparams"
            }
        }

        /**
         * The bid price sits two levels deep, under "bidding" then "price", and is only read for
         * the main ad.
         */
        object BiddingNode {
            const val NODE_NAME = "bidding"

            object Price {
                const val NODE_NAME = "price"
                const val CPM = "cpm"
                const val CURRENCY = "currency"
            }
        }

        /**
         * Mediation entries carry their server-side parameters as a string under "placementConfig"
         * then "placementInfo".
         */
        object MediationPlacementConfig {
            const val NODE_NAME = "placementConfig"
            const val SERVER_SIDE_PARAMETERS_STRING = "placementInfo"
        }

        /**
         * Mediation entries read "insertionId" at the top level of the ad, whereas the main ad
         * reads the same key inside "extraParameters" through EXTRA_PARAMETERS_INSERTION_ID.
         */
        const val INSERTION_ID = "insertionId"
        const val IMPRESSION_PIXEL_URL = "impUrl"
        const val IMPRESSION_PIXEL_URLS = "impUrls"
        const val IMPRESSION_PIXEL_IN_ADM = "impressionPixelInADM"
        const val CLICK_PIXEL_URL = "countClickUrl"
        const val CLICK_TRACKING_URLS = "trackClickUrls"
        const val CLICK_THROUGH_URL = "clickUrl"
        const val TRACKING_SCRIPT = "trackingScript"
        const val ADAPTER_CLASS_NAME = "androidAdapterClassName"
        const val FORMAT_TYPE = "formatType"
        const val CHANNEL_TYPE = "channelType"
        const val BANNER_INTEGRATION_TYPE = "bannerIntegrationType"
        const val CREATIVE_HTML = "html"
        const val CREATIVE_SCRIPT_URL = "scriptUrl"
        /**
         * Plain width and height are only used for mediation ads, where they fill the portrait
         * size fields.
         */
        const val WIDTH = "width"
        const val HEIGHT = "height"
        const val PORTRAIT_WIDTH = "portraitWidth"
        const val PORTRAIT_HEIGHT = "portraitHeight"
        const val LANDSCAPE_WIDTH = "landscapeWidth"
        const val LANDSCAPE_HEIGHT = "landscapeHeight"
        const val EXTRA_PARAMETERS = "extraParameters"
        const val EXTRA_PARAMETERS_INSERTION_ID = "insertionId"
        const val CLOSE_ON_CLICK = "closeOnClick"
        const val CLOSE_APPEARANCE_DELAY = "closeAppearanceDelay"
        /**
         * Same key name as the viewability duration but read on the ad object; parseMainAd
         * multiplies it by 1000.
         */
        const val INTERSTITIAL_DURATION = "duration"
        const val MEDIATION_ADAPTER_CLASS_NAME = "mediationAndroidAdapterClassName"
        const val MEDIATION_SDK_ID = "sdkId"
        const val MEDIATION_SDK_NAME = "sdkName"
    }

    /**
     * The JSON tree is built once and both parsing passes read from it. A JSONException escaping
     * anywhere, including one rethrown from the main-ad pass, is logged remotely and rewrapped as
     * SASJSONException; exceptions of other types propagate unchanged.
     */
    override fun parseResponse(rawAdResponse: String, remoteLoggerManager: SASRemoteLoggerManager, isDsaRequired: Boolean): SASAdResponse {
        try {
            val rawAdResponseJSON = JSONObject(rawAdResponse)

            // Read up front so it can be reported when no main ad is available; it is cleared once
            // a main ad parses.
            var possibleEmptyResultAdsUrl = rawAdResponseJSON.optString(RootKeys.NO_AD_URL)

            // Mediation ads come first in the final list; a bad mediation entry is skipped inside
            // this call rather than thrown.
            val possibleAds: MutableList<SASAd> = parseMediationAds(rawAdResponseJSON, isDsaRequired)

            try {
                val mainAd = parseMainAd(rawAdResponseJSON, isDsaRequired)
                // The main ad is appended after the mediation ads.
                possibleAds.add(mainAd)
                // A usable main ad means the response is not empty, so the no-ad URL is dropped
                // from the result.
                possibleEmptyResultAdsUrl = null
            } catch (e: Exception) {
                // A failing main ad is tolerated as long as at least one mediation ad parsed.
                // Example: no "ad" node plus two valid mediation entries yields a two-ad response
                // that keeps noAdUrl, while no "ad" node and no valid mediation entry rethrows the
                // error.
                if (possibleAds.isEmpty()) throw e
            }

            // toList copies the list, so the response does not share possibleAds.
            return SASAdResponse(
                ads = possibleAds.toList(),
                noAdUrl = possibleEmptyResultAdsUrl
            )

        } catch (e: JSONException) {
            remoteLoggerManager.logJsonParsingError(e)
            throw SASJSONException("The received ad response is invalid. Please check your placement programmation. \nDetailed error: $e")
        }
    }

    /**
     * Collects every parsable entry of "mediationAds". A missing array gives an empty list,
     * non-object entries are skipped by the as? cast, and any exception on an entry is logged at
     * debug level and only drops that entry.
     */
    private fun parseMediationAds(rawAdResponseJSON: JSONObject, isDsaRequired: Boolean): MutableList<SASAd> {
        val mediationAds = mutableListOf<SASAd>()

        // Read mediation ads if present
        rawAdResponseJSON.optJSONArray(RootKeys.MEDIATION_ADS)?.let { mediationAdsArray ->
            for (i in 0 until mediationAdsArray.length()) {
                (mediationAdsArray.get(i) as? JSONObject)?.let { mediationAdJSON ->
                    try {
                        val extraParameters = mediationAdJSON.optJSONObject(EXTRA_PARAMETERS)
                        // getString throws when the key is missing, which discards this mediation
                        // entry through the catch below.
                        val adapterClassName = mediationAdJSON.getString(ADAPTER_CLASS_NAME)
                        // A missing format type is passed on as -1 to SASAdFormatType.typeOf.
                        val type = SASAdFormatType.typeOf(mediationAdJSON.optInt(FORMAT_TYPE, -1))

                        val bannerIntegrationType = mediationAdJSON.getIntOrNull(BANNER_INTEGRATION_TYPE)

                        val insertionId = mediationAdJSON.optString(INSERTION_ID)

                        // Tracking pixels
                        val impressionPixelUrls = optImpressionPixelUrls(mediationAdJSON)
                        val adLoadedPixels: List<String>? = optAdLoadedPixels(mediationAdJSON)
                        val clickPixelUrls: List<String>? = optClickPixelUrls(mediationAdJSON)
                        val viewabilityTrackingEvents: List<SASViewabilityTrackingEvent>? =
                            optViewabilityTrackingEvents(mediationAdJSON)

                        val width: Int? = mediationAdJSON.getIntOrNull(WIDTH)
                        val height: Int? = mediationAdJSON.getIntOrNull(HEIGHT)

                        // The mediated network's adapter, read separately from adapterClassName
                        // above and stored as mediationAdapterClassName.
                        val mediationAndroidAdapterClassName = mediationAdJSON.optString(
                            MEDIATION_ADAPTER_CLASS_NAME)
                        val sdkId = mediationAdJSON.optInt(MEDIATION_SDK_ID)
                        val sdkName = mediationAdJSON.optString(MEDIATION_SDK_NAME)
                        // Null when there is no placementConfig object.
                        val placementInfo = mediationAdJSON.optJSONObject(
                            MediationPlacementConfig.NODE_NAME
                        )?.optString(MediationPlacementConfig.SERVER_SIDE_PARAMETERS_STRING)

                        val channelType = mediationAdJSON.getIntOrNull(CHANNEL_TYPE)

                        // Fields that only apply to direct creatives (markup, click URL, video
                        // events, landscape size, duration) are left null for mediation ads.
                        mediationAds.add(
                            SASAd(
                                adapterClassName = adapterClassName,
                                formatType = type,
                                bannerIntegrationType = bannerIntegrationType,
                                insertionId = insertionId,
                                htmlContent = null,
                                scriptUrl = null,
                                trackingScript = null,
                                impressionPixelUrls = impressionPixelUrls,
                                isImpressionPixelInAdMarkup = null,
                                adLoadedPixelUrls = adLoadedPixels,
                                clickPixelUrls = clickPixelUrls,
                                clickThroughUrl = null,
                                viewabilityTrackingEvents = viewabilityTrackingEvents,
                                videoTrackingEvents = null,
                                portraitWidth = width,
                                portraitHeight = height,
                                landscapeWidth = null,
                                landscapeHeight = null,
                                interstitialDuration = null,
                                extraParameters = extraParameters?.toMap(),
                                mediationAdapterClassName = mediationAndroidAdapterClassName,
                                mediationSdkId = sdkId,
                                mediationSdkName = sdkName,
                                mediationServerSideParametersString = placementInfo,
                                channelType = channelType
                            )
                        )
                    } catch (e: Exception) {
                        SASLog.logDebug("SASAdResponseParserImpl", "Mediation ad parsing failure, $e")
                    }
                }
            }
        }
        return mediationAds
    }

    /**
     * Builds the single direct ad from the "ad" object. It throws SASInvalidAdException when that
     * object is missing and a JSONException when androidAdapterClassName is missing; parseResponse
     * decides whether that failure is fatal.
     */
    private fun parseMainAd(rawAdResponseJSON: JSONObject, isDsaRequired: Boolean): SASAd {
        val mainAdJson = rawAdResponseJSON.optJSONObject(RootKeys.MAIN_AD_ELEMENT) ?: throw SASInvalidAdException("No ad in the AdResponse JSON.")

        val nativeNode: JSONObject? = mainAdJson.optJSONObject(NativeNode.NODE_NAME)
        val extraParameters: JSONObject? = mainAdJson.optJSONObject(EXTRA_PARAMETERS)
        // Null unless both "bidding" and its "price" child are objects; bidPrice and bidCurrency
        // are read from it.
        val biddingPriceNode: JSONObject? = mainAdJson.optJSONObject(BiddingNode.NODE_NAME)?.optJSONObject(BiddingNode.Price.NODE_NAME)

        // Positive delays are converted from seconds to milliseconds
        val closeAppearanceDelay = mainAdJson.getIntOrNull(CLOSE_APPEARANCE_DELAY)?.let {
            // Example: 5 becomes 5000, while 0 and -1 stay 0 and -1 because only positive values
            // are scaled.
            if(it > 0) {
                it * 1000
            } else {
                it
            }
        }

        // Both nodes are optional; every icon and cover field below becomes null when its node is
        // absent.
        val nativeAdIcon = nativeNode?.optJSONObject(NativeNode.Icon.NODE_NAME)
        val nativeAdCover = nativeNode?.optJSONObject(NativeNode.Cover.NODE_NAME)

        // adapterClassName is read with getString and so is mandatory; the other fields go through
        // the OrNull extensions or through null-propagating calls on the optional native, icon,
        // cover and bidding nodes. autoClose and redirectOnFirstClick are true only for the
        // integer 1, false for any other integer and null when missing. The interstitial duration
        // is scaled without the sign check used for closeAppearanceDelay, e.g. 10 becomes 10000.
        // The blur radius uses optInt, so a blur node without blurRadius yields 0 rather than
        // null.
        return SASAd(
            adapterClassName = mainAdJson.getString(ADAPTER_CLASS_NAME),
            formatType = SASAdFormatType.typeOf(mainAdJson.optInt(FORMAT_TYPE, -1)),
            bannerIntegrationType = mainAdJson.getIntOrNull(BANNER_INTEGRATION_TYPE),
            insertionId = extraParameters?.getStringOrNull(EXTRA_PARAMETERS_INSERTION_ID),
            htmlContent = mainAdJson.getStringOrNull(CREATIVE_HTML),
            scriptUrl = mainAdJson.getStringOrNull(CREATIVE_SCRIPT_URL),
            trackingScript = mainAdJson.getStringOrNull(TRACKING_SCRIPT),
            impressionPixelUrls = optImpressionPixelUrls(mainAdJson),
            isImpressionPixelInAdMarkup = mainAdJson.getBooleanOrNull(IMPRESSION_PIXEL_IN_ADM),
            adLoadedPixelUrls = optAdLoadedPixels(mainAdJson),
            clickPixelUrls = optClickPixelUrls(mainAdJson),
            clickThroughUrl = mainAdJson.getStringOrNull(CLICK_THROUGH_URL),
            viewabilityTrackingEvents = optViewabilityTrackingEvents(mainAdJson),
            videoTrackingEvents = optVideoTrackingEvents(mainAdJson),
            portraitWidth = mainAdJson.getIntOrNull(PORTRAIT_WIDTH),
            portraitHeight = mainAdJson.getIntOrNull(PORTRAIT_HEIGHT),
            landscapeWidth = mainAdJson.getIntOrNull(LANDSCAPE_WIDTH),
            landscapeHeight = mainAdJson.getIntOrNull(LANDSCAPE_HEIGHT),
            closeButtonAppearanceDelay = closeAppearanceDelay,
            interstitialDuration = mainAdJson.getIntOrNull(INTERSTITIAL_DURATION)?.let { it * 1000 },
            closeOnClick = mainAdJson.getBooleanOrNull(CLOSE_ON_CLICK),
            videoUrl = nativeNode?.getStringOrNull(NativeNode.VIDEO_URL),
            vastUrl = nativeNode?.getStringOrNull(NativeNode.VAST_URL),
            vastMarkup = nativeNode?.getStringOrNull(NativeNode.VAST_MARKUP),
            adVerifications = optOmSdkAdVerifications(mainAdJson),
            autoCloseWhenVideoEnds = nativeNode?.getIntOrNull(NativeNode.AUTOCLOSE)?.let { it == 1 },
            skipPolicy = nativeNode?.getIntOrNull(NativeNode.SKIP_POLICY),
            audioMode = nativeNode?.getIntOrNull(NativeNode.AUDIO_MODE),
            blurRadius = nativeNode?.optJSONObject(NativeNode.BlurBackgroundNode.NODE_NAME)?.optInt(NativeNode.BlurBackgroundNode.BLUR_RADIUS),
            redirectOnFirstClick = nativeNode?.getIntOrNull(NativeNode.REDIRECT_ON_FIRST_CLICK)?.let { it == 1 },
            extraParameters = extraParameters?.toMap(),
            backgroundColor = nativeNode?.getStringOrNull(NativeNode.BACKGROUND_COLOR),
            creativeWidth = nativeNode?.getIntOrNull(NativeNode.CREATIVE_WIDTH),
            creativeHeight = nativeNode?.getIntOrNull(NativeNode.CREATIVE_HEIGHT),
            parallaxVideoWidth = nativeNode?.getIntOrNull(NativeNode.VIDEO_WIDTH),
            parallaxVideoHeight = nativeNode?.getIntOrNull(NativeNode.VIDEO_HEIGHT),
            parallaxMode = nativeNode?.getIntOrNull(NativeNode.PARALLAX_MODE),
            parallaxMarginsMap = nativeNode?.optJSONObject(NativeNode.PARALLAX_MARGINS)?.toMap(),
            nativeAdTitle = nativeNode?.getStringOrNull(NativeNode.TITLE),
            nativeAdBody = nativeNode?.getStringOrNull(NativeNode.BODY),
            nativeAdCallToAction = nativeNode?.getStringOrNull(NativeNode.CALL_TO_ACTION),
            nativeAdAdvertiser = nativeNode?.getStringOrNull(NativeNode.SPONSORED),
            nativeAdRating = nativeNode?.getDoubleOrNull(NativeNode.RATING),
            nativeAdIconImageUrl = nativeAdIcon?.getStringOrNull(NativeNode.Icon.URL),
            nativeAdIconImageWidth = nativeAdIcon?.getIntOrNull(NativeNode.Icon.WIDTH),
            nativeAdIconImageHeight = nativeAdIcon?.getIntOrNull(NativeNode.Icon.HEIGHT),
            nativeAdCoverImageUrl = nativeAdCover?.getStringOrNull(NativeNode.Cover.URL),
            nativeAdCoverImageWidth = nativeAdCover?.getIntOrNull(NativeNode.Cover.WIDTH),
            nativeAdCoverImageHeight = nativeAdCover?.getIntOrNull(NativeNode.Cover.HEIGHT),
            channelType = mainAdJson.getIntOrNull(CHANNEL_TYPE),
            mediationAdapterClassName = null,
            mediationSdkId = null,
            mediationSdkName = null,
            mediationServerSideParametersString = null,
            biddingPriceCpm = biddingPriceNode?.getDoubleOrNull(BiddingNode.Price.CPM),
            biddingPriceCurrency = biddingPriceNode?.getStringOrNull(BiddingNode.Price.CURRENCY),
            dsaConfig = if (isDsaRequired) optDigitalServiceActConfig(mainAdJson) else null
        )

    }

    /**
     * Reads "omSDKAdVerifications" from inside the native node, not from the ad root. Each entry
     * with a non-blank javascriptResourceUrl becomes a verification with exactly one JAVASCRIPT
     * resource and no tracking events; entries with a blank or missing URL are skipped. A
     * non-object entry makes getJSONObject throw, which propagates out of parseMainAd.
     */
    internal fun optOmSdkAdVerifications(rawAdJson: JSONObject): List<SCSVastAdVerification>? =
        rawAdJson.optJSONObject(NativeNode.NODE_NAME)?.optJSONArray("omSDKAdVerifications")?.let { omSdkAdVerificationsArray ->
            val adVerifications = mutableListOf<SCSVastAdVerification>()
            for (i in 0 until omSdkAdVerificationsArray.length()) {
                val verificationItem = omSdkAdVerificationsArray.getJSONObject(i)

                val resourceUrl = verificationItem.optString("javascriptResourceUrl", "")

                if(resourceUrl.isNotBlank()) {
                    val vendor = verificationItem.optString("vendor")
                    adVerifications.add(
                        SCSVastAdVerification(
                            vendor = vendor,
                            resources = arrayListOf(
                                SCSVastAdVerificationResource(
                                    SCSVastAdVerificationResource.Type.JAVASCRIPT,
                                    resourceUrl,
                                    null,
                                    true,
                                    null
                                )
                            ),
                            trackingEvents = arrayListOf(),
                            verificationParameters = verificationItem.optString("verificationParameters")
                        )
                    )
                }
            }

            // Returns null rather than an empty list when no entry qualified, like the other opt
            // helpers.
            if (adVerifications.isEmpty()){
                null
            } else {
                adVerifications
            }

        }

    internal fun optAdLoadedPixels(rawAdJson: JSONObject): List<String>? {
        return rawAdJson.optJSONArray(AdLoadedPixel.ARRAY)?.let { rawPixelUrls ->
            val pixels = mutableListOf<String>()
            for (index in 0 until rawPixelUrls.length()) {
                rawPixelUrls.getJSONObject(index).getStringOrNull(AdLoadedPixel.URL)?.let { pixelUrl ->
                    if (URLUtil.isValidUrl(pixelUrl)) {
                        pixels.add(pixelUrl)
                    }
                }
            }
            if (pixels.isEmpty()) null else pixels.toList()
        }
    }

    /**
     * Turns each "viewCount" entry into a viewability event named "viewcount", scaling duration
     * from seconds to milliseconds and area from percent to a 0..1 fraction. The URL itself is not
     * checked here.
     */
    fun optViewabilityTrackingEvents(rawAdJson: JSONObject): List<SASViewabilityTrackingEvent>? {
        return rawAdJson.optJSONArray(ViewabilityPixel.ARRAY)?.let { currentViewabilityEventsJsonArray ->

            val viewabilityTrackingEvents = mutableListOf<SASViewabilityTrackingEvent>()

            for (index in 0 until currentViewabilityEventsJsonArray.length()) {

                val currentEvent = currentViewabilityEventsJsonArray.getJSONObject(index)

                val pixelUrl = currentEvent.optString(ViewabilityPixel.URL)
                // The -1 default makes a missing duration negative, so the check below drops the
                // entry; a duration of 0 is dropped too.
                val pixelDuration = currentEvent.optInt(ViewabilityPixel.DURATION, -1) * 1000L
                // Example: area 50 gives 0.5 and is kept, 150 gives 1.5 and is dropped, and a
                // missing area gives -0.01 and is dropped.
                val pixelArea = currentEvent.optInt(ViewabilityPixel.AREA, -1) / 100.0

                // Example: {trackUrl, duration: 2, area: 50} passes with 2000 ms and 0.5.
                if (pixelDuration > 0 && pixelArea >= 0 && pixelArea <= 1) {
                    viewabilityTrackingEvents.add(
                        SASViewabilityTrackingEvent(
                            "viewcount",
                            pixelUrl,
                            true,
                            pixelDuration,
                            pixelArea
                        )
                    )
                }
            }

            if (viewabilityTrackingEvents.isEmpty()) null else viewabilityTrackingEvents.toList()
        }
    }

    /**
     * Expands the native node's trackEvents.urlTemplate into one tracking event per
     * SCSConstants.VideoEvent value, and returns null when there is no template. Every event gets
     * duration -1L and is consumable only if listed in CONSUMABLE_EVENTS.
     */
    fun optVideoTrackingEvents(rawAdJson: JSONObject): List<SASVideoTrackingEvent>? {
        return rawAdJson.optJSONObject(NativeNode.NODE_NAME)?.optJSONObject(NativeNode.TRACKING_EVENTS_NODE)?.let { possibleTrackingEvents ->
            // Check if there's a URL template for the video tracking events, e.g. "https://tracking.example/[eventName]/eventId"
            possibleTrackingEvents.getStringOrNull(NativeNode.TRACKING_EVENTS_URL_TEMPLATE)?.let { possibleTrackingUrlTemplate ->

                val videoTrackingEvents = mutableListOf<SASVideoTrackingEvent>()

                // Iterate over all the possible video tracking events (start, complete, etc.) and create the corresponding SASVideoTrackingEvent
                for (currentVideoEvent in SCSConstants.VideoEvent.values()) {

                    // The enum's toString is both the event name and the text put in place of
                    // [eventName]; a template without the placeholder gives every event the same
                    // URL.
                    currentVideoEvent.toString().let { currentEventValue ->

                        val currentEventIsConsumable =
                            SCSConstants.VideoEvent.CONSUMABLE_EVENTS.contains(currentVideoEvent)

                        // Generate the current tracking event URL by replacing the "[eventName]" placeholder with the proper value
                        val currentTrackingUrl =
                            possibleTrackingUrlTemplate.replace("[eventName]", currentEventValue)
                                .trim()

                        videoTrackingEvents.add(
                            SASVideoTrackingEvent(
                                eventName = currentEventValue,
                                eventUrl = currentTrackingUrl,
                                isConsumable = currentEventIsConsumable,
                                eventOffset = -1L
                            )
                        )
                    }
                }

                // Return the created list if it's not empty, return null otherwise.
                if (videoTrackingEvents.isEmpty()) null else videoTrackingEvents.toList()
            }
        }
    }

    internal fun optClickPixelUrls(rawAdJson: JSONObject): List<String>? {
        val pixelList = mutableListOf<String>()

        rawAdJson.optJSONArray(CLICK_TRACKING_URLS)?.let { rawClickTrackingUrlsArray ->
            for (index in 0 until rawClickTrackingUrlsArray.length()) {
                rawClickTrackingUrlsArray.optString(index)?.let { possibleClickTrackUrl ->
                    if (URLUtil.isValidUrl(possibleClickTrackUrl)) {
                        pixelList.add(possibleClickTrackUrl)
                    }
                }
            }
        }

        if (pixelList.isEmpty()) {
            // Fall back to the "countClickUrl" attribute
            // when no valid click tracking URL was found.

            rawAdJson.getStringOrNull(CLICK_PIXEL_URL)?.let { possibleClickPixelUrl ->
                if (URLUtil.isValidUrl(possibleClickPixelUrl)) {
                    pixelList.add(possibleClickPixelUrl)
                }
            }
        }

        // Returns the working list itself, not a copy, and null when it stayed empty.
        return if (pixelList.isEmpty()) null else pixelList
    }

    /**
     * Prefers the comma-separated "impUrls" string and reads "impUrl" only when impUrls is absent;
     * a blank value or a lone comma gives null. The split consumes each separating comma together
     * with the following "http" in any letter case, so that prefix is restored on every piece
     * after the first, and a comma not followed by http stays inside its URL.
     */
    internal fun optImpressionPixelUrls(rawAdJson: JSONObject): List<String>? =
        (rawAdJson.getStringOrNull(IMPRESSION_PIXEL_URLS)
            // Fall back to the "impUrl" attribute.
            ?: rawAdJson.optString(IMPRESSION_PIXEL_URL))
        ?.takeIf {
            it.isNotBlank() && it != ","
        }?.split(Regex("\\s*,\\s*[hH][tT]{2}[pP]"))?.let { stringList ->

            // HACK: because of the split regex, the "http(s)" has been removed.
            // Add it where needed.
            val finalImpressionPixels = mutableListOf<String>()
            stringList.forEachIndexed { index, pixelUrlString ->
                finalImpressionPixels.add(((if (index > 0) "http" else "") + pixelUrlString).trim())
            }

            // HACK: if the last one finishes with a comma, remove it.
            // Trim it if necessary.
            if (finalImpressionPixels.isNotEmpty() && finalImpressionPixels[finalImpressionPixels.lastIndex].endsWith(
                    ","
                )
            ) {
                val lastUrl = finalImpressionPixels.removeAt(finalImpressionPixels.lastIndex)
                finalImpressionPixels.add(lastUrl.substring(0, lastUrl.length - 1).trim())
            }

            finalImpressionPixels.toList()
        }

    /**
     * Reads the "dsa" object into a SASReceivedDigitalServiceActConfig, with rawConfig keeping its
     * JSON text. behalf, paid, adrender and pubrender are required, and each transparency entry
     * needs a domain and a dsaparams integer array. Any missing or mistyped value, or a missing
     * dsa node, throws inside the try, and the whole config becomes null rather than a partial
     * one.
     */
    internal fun optDigitalServiceActConfig(rawAdJson: JSONObject): SASReceivedDigitalServiceActConfig? {
        return try {
            rawAdJson.getJSONObject(DigitalServiceAct.NODE_NAME).let { rawDSAConfig ->

                val transparencyList = mutableListOf<SASDigitalServiceActConfigTransparency>()

                // Parse the transparency node (the array itself and then the transparency items)
                rawDSAConfig.optJSONArray(DigitalServiceAct.Transparency.NODE_NAME)?.let { transparencyJsonArray ->
                    for (i in 0 until transparencyJsonArray.length()) {
                        // The cast throws for a non-object entry, which discards the whole config
                        // through the catch below.
                        val rawTransparency = transparencyJsonArray[i] as JSONObject

                        // We need to parse the dsa params list for each transparency one by one
                        val dsaParamsList = mutableListOf<Int>()
                        // Example: {domain:"d", dsaparams:[1,2]} gives a transparency with params
                        // [1,2]; without dsaparams the whole config is null.
                        val rawDsaParams = rawTransparency.getJSONArray(DigitalServiceAct.Transparency.DSA_PARAMS)
                        for(j in 0 until rawDsaParams.length()) {
                            dsaParamsList.add(rawDsaParams.getInt(j))
                        }

                        // Add the SASDigitalServiceActConfigTransparency object to the list
                        transparencyList.add(
                            SASDigitalServiceActConfigTransparency(
                                domain = rawTransparency.getString(DigitalServiceAct.Transparency.DOMAIN),
                                dsaParams = dsaParamsList.toList()
                            )
                        )

                    }
                }

                // Create the final SASReceivedDigitalServiceActConfig object using previously collected DSA data
                SASReceivedDigitalServiceActConfig(
                    behalf = rawDSAConfig.getString(DigitalServiceAct.BEHALF),
                    paid = rawDSAConfig.getString(DigitalServiceAct.PAID),
                    adRender = SASDigitalServiceActConfigAdRender.adRenderFromValue(rawDSAConfig.getInt(DigitalServiceAct.AD_RENDER)),
                    pubRender = SASDigitalServiceActConfigPubRender.pubRenderFromValue(rawDSAConfig.getInt(DigitalServiceAct.PUB_RENDER)),
                    transparency = transparencyList.toList(),
                    rawConfig = rawDSAConfig.toString()
                )
            }
        } catch (e: Exception) {
            // Also reached when the dsa node is absent, so absent and malformed DSA data both
            // reach the caller as null.
            null
        }
    }

}
