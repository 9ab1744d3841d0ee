/*
 * Assembles both halves of an ad request from the placement, the context and the remote config.
 * Query parameters are sorted, URL-encoded and appended to the configured base URL plus the call
 * path. The post parameters stay a map that the executor serializes later. Both sets start from
 * the remote config's additional parameters, and the SDK's own values are written afterwards, so a
 * fixed key wins on collision. Whether the identity may send IDs decides if uid and ifa are
 * posted, or if "consent=rejected" is added to the targeting.
 */
package com.callara.displaysdk.network

import com.callara.displaysdk.bidding.SASBiddingCurrency
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSUrlUtil
import com.callara.displaysdk.coresdkdisplay.util.ccpastring.SCSCcpaString
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.model.digitalserviceact.SASDigitalServiceActConfig
import com.callara.displaysdk.model.sellerdefinedobject.SASSellerDefinedAudience
import com.callara.displaysdk.model.sellerdefinedobject.SASSellerDefinedContent
import com.callara.displaysdk.util.extension.toStringStringMap
import org.json.JSONArray

/**
 * Builds the url and post parameters necessary to load an ad.
 */
internal class SASAdRequestBuilderImpl(
    private val adRequestInfo: SASAdRequestInfo,
    private val contextInfo: SASContextInfo,
    private val remoteConfig: SCSRemoteConfig
) : SASAdRequestBuilder {

    companion object {

        /**
         * Ends in "?", so the first query pair follows it directly.
         */
        const val AD_CALL_PATH = "/ac?"

        /**
         * Keys for the query string built by buildGetParameters.
         */
        object GetParameterKeys {
            const val SITE_ID = "siteid"
            const val PAGE_ID = "pgid"
            const val FORMAT_ID = "fmtid"
            const val TARGETING = "tgt"
            const val VISIT = "visit"
            const val TIMESTAMP = "tmstp"
            const val VIDEO_CLIENT_TECHNOLOGY = "vct"
            const val VIDEO_REVISION_NUMBER = "vrn"

            const val GDPR_CONSENT = "gdpr_consent"
            const val US_PRIVACY = "us_privacy"
            const val SUPPLY_CHAIN_OBJECT = "schain"
            const val SUPPLY_INAPP_BIDDING = "sib"
            const val CURRENCY = "ccy"
        }

        /**
         * Keys for the post body. A few keys ("csdkrev", "tracking", "uid", "ifa", "longitude",
         * "latitude") are written as literals below.
         */
        object PostParameterKeys {
            const val APP_NAME = "appname"
            const val BUNDLE_ID = "bundleid"
            const val SDK_VERSION_ID = "sdkversionid"
            const val SDK_VERSION = "version"
            const val SDK_REVISION_NUMBER = "rev"
            const val PLATFORM = "platform"
            const val CONNECTION_TYPE = "connexion"
            const val LANGUAGE = "language"

            const val GPP_STRING = "gpp"
            const val GPP_SID = "gpp_sid"

            const val SELLER_DEFINED_AUDIENCE = "sda"
            const val SELLER_DEFINED_CONTENT = "sdc"

            const val DIGITAL_SERVICE_ACT = "dsa"
        }
    }

    override fun buildPostParameters(): Map<String, Any> {
        val mutablePostParameters: MutableMap<String, Any> = mutableMapOf()

        val additionalParameters =
            remoteConfig.smartConfig.adCallAdditionalParameters?.postParameters
        // Extras are copied first, so every value set below overwrites an extra with the same key.
        additionalParameters?.let(mutablePostParameters::putAll)

        mutablePostParameters[PostParameterKeys.APP_NAME] = contextInfo.appUtil.appName
        mutablePostParameters[PostParameterKeys.BUNDLE_ID] = contextInfo.appUtil.packageName
        mutablePostParameters[PostParameterKeys.SDK_VERSION_ID] =
            contextInfo.libraryInfo.databaseVersionId
        mutablePostParameters[PostParameterKeys.PLATFORM] =
            contextInfo.libraryInfo.platformName
        mutablePostParameters[PostParameterKeys.SDK_VERSION] =
            contextInfo.libraryInfo.version
        mutablePostParameters[PostParameterKeys.SDK_REVISION_NUMBER] =
            contextInfo.libraryInfo.revision
        // The core library revision is sent beside the SDK's own revision under a literal key.
        mutablePostParameters["csdkrev"] =
            contextInfo.coreLibraryInfo.revision

        // Any network type other than Wi-Fi, including an unknown one, is reported as "cell".
        mutablePostParameters[PostParameterKeys.CONNECTION_TYPE] =
            if (contextInfo.networkType == SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_WIFI) {
                "wifi"
            } else {
                "cell"
            }

        mutablePostParameters[PostParameterKeys.LANGUAGE] =
            contextInfo.deviceInfo.getLocaleLanguage()

        // Inverted flag: true when tracking is not limited.
        mutablePostParameters["tracking"] =
            !contextInfo.identity.isTrackingLimited

        // Both GPP fields are sent together, and only when a GPP string exists.
        contextInfo.identity.gppString?.let { value ->
            mutablePostParameters[PostParameterKeys.GPP_STRING] = value.gppString
            mutablePostParameters[PostParameterKeys.GPP_SID] = value.gppSidString
        }

        // uid and ifa are posted only when the identity allows IDs, and each is skipped if null.
        if (contextInfo.identity.canSendIDs()) {
            contextInfo.identity.customId?.let { value ->
                mutablePostParameters["uid"] = value
            }

            contextInfo.identity.advertisingId?.let { value ->
                mutablePostParameters["ifa"] = value
            }
        }

        // Entries whose JSON conversion returns null are dropped, and the key is omitted when none
        // remain. For example, [a, null] gives a one-element array, and [null] sends no "sda" key.
        adRequestInfo.adPlacement.sellerDefinedAudiences?.map(SASSellerDefinedAudience::toJSONObject)
            ?.filterNotNull()
            ?.takeIf(List<*>::isNotEmpty)
            ?.let { sdaList ->
                mutablePostParameters[PostParameterKeys.SELLER_DEFINED_AUDIENCE] =
                    JSONArray(sdaList)
            }

        adRequestInfo.adPlacement.sellerDefinedContents?.map(SASSellerDefinedContent::toJSONObject)
            ?.filterNotNull()
            ?.takeIf(List<*>::isNotEmpty)
            ?.let { sdcList ->
                mutablePostParameters[PostParameterKeys.SELLER_DEFINED_CONTENT] =
                    JSONArray(sdcList)
            }

        // The DSA config is posted as a JSON object only when the request carries one.
        adRequestInfo.dsaConfig?.let { dsaConfig: SASDigitalServiceActConfig ->
            mutablePostParameters[PostParameterKeys.DIGITAL_SERVICE_ACT] =
                dsaConfig.toJSONObject()
        }

        // Coordinates are sent only when a location is present, always as a pair.
        adRequestInfo.location?.let { location ->
            mutablePostParameters["longitude"] = location.longitude
            mutablePostParameters["latitude"] = location.latitude
        }

        // Returned as a read-only copy, so later changes to the working map cannot leak out.
        return mutablePostParameters.toMap()
    }

    override fun buildUrl(): String {
        // Each pair is written as key=value& in sorted key order, so the same parameters always
        // produce the same URL.
        return buildString {
            append(remoteConfig.smartConfig.adCallBaseUrl)
            append(AD_CALL_PATH)
            val getParameters = buildGetParameters()
            val sortedKeys = getParameters.keys.sorted()
            for (key in sortedKeys) {
                // Only values are URL-encoded. Keys, which are fixed constants or remote extras,
                // are appended as they are.
                getParameters[key]?.let { value ->
                    val encodedValue = SCSUrlUtil.urlEncode(value)
                    append(key)
                        .append("=")
                        .append(encodedValue)
                        .append("&")
                }
            }
        }.run {
            // Strips the trailing "&". The map always holds siteid, pgid and fmtid, so at least
            // one pair exists: "…/ac?fmtid=1&pgid=2&siteid=3&" becomes
            // "…/ac?fmtid=1&pgid=2&siteid=3".
            substring(
                0,
                length - 1
            )
        }
    }

    /**
     * Returns the raw query parameters before encoding; buildUrl sorts and encodes them.
     */
    internal fun buildGetParameters(): Map<String, String> {
        val getParameters = mutableMapOf<String, String>()

        // Remote extras are converted to strings and added first, so the fixed keys below override
        // any duplicates.
        remoteConfig.smartConfig.adCallAdditionalParameters?.getParameters?.let {
            getParameters.putAll(
                it.toStringStringMap()
            )
        }

        getParameters[GetParameterKeys.SITE_ID] =
            adRequestInfo.adPlacement.siteId.toString()
        getParameters[GetParameterKeys.PAGE_ID] =
            adRequestInfo.adPlacement.pageId.toString()
        getParameters[GetParameterKeys.FORMAT_ID] =
            adRequestInfo.adPlacement.formatId.toString()

        // Null targeting starts as an empty string, so the consent suffix can be appended.
        var keywordTargeting = adRequestInfo.adPlacement.keywordTargeting ?: ""

        adRequestInfo.adPlacement.supplyChainObjectString
            ?.let {
                getParameters[GetParameterKeys.SUPPLY_CHAIN_OBJECT] = it
            }

        // Adds the rejection marker, with a ";" only if targeting already exists. "sport=foot"
        // becomes "sport=foot;consent=rejected", and "" becomes "consent=rejected".
        if (!contextInfo.identity.canSendIDs()) {
            keywordTargeting += "${if (keywordTargeting.isEmpty()) {
                ""
            } else {
                ";"
            }}consent=rejected"
        }

        getParameters[GetParameterKeys.TARGETING] = keywordTargeting
        getParameters[GetParameterKeys.VISIT] = "M"
        getParameters[GetParameterKeys.TIMESTAMP] = adRequestInfo.timestamp
        getParameters[GetParameterKeys.VIDEO_CLIENT_TECHNOLOGY] = "4"
        // Uses the same library version that the post body sends as "version".
        getParameters[GetParameterKeys.VIDEO_REVISION_NUMBER] =
            contextInfo.libraryInfo.version

        // The GDPR and US privacy strings are added only when the identity holds them.
        contextInfo.identity.tcfString?.let { tcfString: SCSTcfString ->
            getParameters[GetParameterKeys.GDPR_CONSENT] =
                tcfString.tcfString
        }

        contextInfo.identity.ccpaString?.let { usPrivacy: SCSCcpaString ->
            getParameters[GetParameterKeys.US_PRIVACY] =
                usPrivacy.ccpaString
        }

        // sib=1 and ccy are added together, and only when a bidding currency is set.
        adRequestInfo.biddingCurrency?.let { currency: SASBiddingCurrency ->
            getParameters[GetParameterKeys.SUPPLY_INAPP_BIDDING] = "1"
            getParameters[GetParameterKeys.CURRENCY] =
                currency.toString()
        }

        return getParameters.toMap()
    }
}
