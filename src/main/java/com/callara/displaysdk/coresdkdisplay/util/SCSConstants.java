/*
 * Collects the fixed strings and numbers the rest of the SDK shares: request parameter names, JSON
 * keys for remote configuration and remote logging, privacy storage keys, feedback dialog texts,
 * and a few timing and threshold values. The four enums map tracking event names to constants.
 * Each has a case-insensitive reverse lookup and static lists that sort its constants into
 * consumable and non-consumable groups. Every member is static, and the references are final. The
 * one mutable object is the default feedback reasons map. The only outside dependency is
 * SCSRemoteLog.LogLevel, used for the default minimum log level.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; every member is static, so the class serves only as a namespace, and
 * its nested classes group constants by the format or storage they belong to.
 */
public class SCSConstants {

    /**
     * Miscellaneous.
     */
    public static final String CORE_SDK_NAME = "SCSLibrary";
    public static final String CORE_SDK_MARKETING_NAME = "Smart-Core-SDK";
    /**
     * The value wifi is repeated by RADIO_ACCESS_TECHNOLOGY_WIFI and by the JSON connection type
     * value in RemoteLogging, so String.equals treats all three as interchangeable.
     */
    public static final String CONNECTION_TYPE_WIFI = "wifi";
    public static final String CONNECTION_TYPE_CELL = "cell";

    /**
     * Short lowercase labels compared as plain strings, so any match against them is
     * case-sensitive.
     */
    public static final String RADIO_ACCESS_TECHNOLOGY_EDGE = "edge";
    public static final String RADIO_ACCESS_TECHNOLOGY_3G = "3g";
    public static final String RADIO_ACCESS_TECHNOLOGY_3G_PLUS = "3gplus";
    public static final String RADIO_ACCESS_TECHNOLOGY_H_PLUS = "hplus";
    public static final String RADIO_ACCESS_TECHNOLOGY_4G = "4g";
    public static final String RADIO_ACCESS_TECHNOLOGY_WIFI = "wifi";

    /**
     * Capitalized here, while RemoteLogging.JSON_VALUE_SDK_PLATFORM_NAME is all lowercase, so the
     * two values are not equal under String.equals.
     */
    public static final String PLATFORM_NAME = "Android";
    public static final String SCS_CACHE_BASE_FOLDER = "SCSLibraryCache";

    /**
     * Ad call parameters.
     */
    public static class Request {
        /**
         * Query parameter names for the ad call. GDPR_CONSENT has the same text as the remote
         * logging key JSON_KEY_SDK_GDPR_CONSENT_STRING, so the consent string travels under one
         * name in both places.
         */
        public static final String
                DEFAULT_BASE_URL = "https://mobile.vendor-ads.example",
                LONGITUDE_PARAM_NAME = "longitude",
                LATITUDE_PARAM_NAME = "latitude",
                AD_REQUEST_PATH = "ac",
                TIMESTAMP_PARAMETER = "tmstp",
                UID_PARAMETER = "uid",
                IFA_PARAMETER = "ifa",
                ENABLE_TRACKING_PARAMETER = "tracking",
                LANGUAGE_PARAMETER = "lang",
                PLATFORM_PARAMETER = "platform",
                CONNECTION_PARAMETER = "connection",
                RADIO_ACCESS_TECHNOLOGY_PARAMETER = "natech",
                CORE_SDK_VERSION_PARAMETER = "csdkversion",
                CORE_SDK_REVISION_PARAMETER = "csdkrev",
                APP_NAME_PARAMETER = "appname",
                BUNDLE_ID_PARAMETER = "bundleid",
                GDPR_CONSENT = "gdpr_consent",
                USPRIVACY_CONSENT = "us_privacy",
                SDK_VERSION_ID = "sdkversionid";
    }

    /**
     * Events & Ad verifications.
     */
    public static class EventTracking {
        /**
         * Paired with the default area below: 2000 is the exposition time threshold, and 0.5 is
         * the default area expressed as a fraction, meaning half.
         */
        public static final long VIEWABILITY_METRICS_EXPOSITION_TIME = 2000;
        public static final double VIEWABILITY_METRICS_DEFAULT_AREA = 0.5;
        /**
         * In java.text.MessageFormat pattern syntax, {0} is the first argument, so formatting with
         * 7 yields num1=7&, and the trailing ampersand lets further parameters follow.
         * MessageFormat would insert locale grouping into larger numbers, giving num1=12,345& for
         * 12345.
         */
        public static final String VARIABLE_NUM1 = "num1={0}&";
    }

    /**
     * Each constant carries the exact camel-case name exchanged with the ad markup, and toString
     * returns that name instead of the Java constant name. NON_CONSUMABLE_EVENTS (13 constants)
     * and CONSUMABLE_EVENTS (9 constants) together cover all 22 constants with no overlap, so a
     * new constant has to be added to one of them. VIEWABILITY_METRICS is empty for video.
     */
    public enum VideoEvent {
        CLICK("click"),
        CREATIVE_VIEW("creativeView"),
        LOADED("loaded"),
        START("start"),
        FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PAUSE("pause"),
        REWIND("rewind"),
        RESUME("resume"),
        FULLSCREEN("fullscreen"),
        EXIT_FULLSCREEN("exitFullscreen"),
        PLAYER_EXPAND("playerExpand"),
        PLAYER_COLLAPSE("playerCollapse"),
        PROGRESS("progress"),
        TIME_TO_CLICK("timeToClick"),
        SKIP("skip"),
        /**
         * The wire name differs from the constant name. A lookup with adInteraction returns null;
         * only vpaidAdInteraction, in any letter case, finds this constant.
         */
        AD_INTERACTION("vpaidAdInteraction"),
        FIRST_SECOND("firstSecond");

        /**
         * Set once by the constructor; both toString and enumValueFromEventName read it.
         */
        private String eventName;

        VideoEvent(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public @NonNull
        String toString() {
            return eventName;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose event name
         * equals the argument ignoring case, or null when none does. For example, FIRSTQUARTILE
         * matches FIRST_QUARTILE because its name is firstQuartile, but first_quartile returns
         * null because no name contains an underscore. A null argument makes equalsIgnoreCase
         * return false for every constant, so the result is null rather than an exception.
         */
        public static @Nullable
        VideoEvent enumValueFromEventName(@NonNull String expectedCaseInsensitiveEventName) {
            VideoEvent foundEventName = null;
            for (VideoEvent videoEventName : VideoEvent.values()) {
                if (videoEventName.toString().equalsIgnoreCase(expectedCaseInsensitiveEventName)) {
                    foundEventName = videoEventName;
                    // Stopping at the first hit is enough, because the 22 names are distinct even
                    // ignoring case, so a second match cannot occur.
                    break;
                }
            }
            return foundEventName;
        }

        /**
         * Events that are not consumable.
         */
        public static final List<VideoEvent> NON_CONSUMABLE_EVENTS = Arrays.asList(CLICK, MUTE, UNMUTE, PAUSE, REWIND, RESUME, FULLSCREEN, EXIT_FULLSCREEN, TIME_TO_CLICK, SKIP, AD_INTERACTION, PLAYER_EXPAND, PLAYER_COLLAPSE);

        /**
         * Events that are consumable.
         */
        public static final List<VideoEvent> CONSUMABLE_EVENTS = Arrays.asList(CREATIVE_VIEW, LOADED, START, FIRST_SECOND, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, PROGRESS);

        /**
         * Viewability metrics (none for video events).
         */
        public static final List<VideoEvent> VIEWABILITY_METRICS = Arrays.asList();
    }

    /**
     * A single metric whose wire name is the lowercase viewcount.
     */
    public enum SmartMetric {
        VIEWCOUNT("viewcount");

        private final String metricName;

        SmartMetric(String metricName) {
            this.metricName = metricName;
        }

        @Override
        public @NonNull
        String toString() {
            return metricName;
        }

        /**
         * Uses the same case-insensitive linear scan as VideoEvent: ViewCount or VIEWCOUNT returns
         * VIEWCOUNT, and any other text returns null.
         */
        public static @Nullable
        SmartMetric enumValueFromMetricName(@NonNull String expectedCaseInsensitiveMetricName) {
            SmartMetric foundMetricName = null;
            for(SmartMetric smartMetricName : values()) {
                if(smartMetricName.toString().equalsIgnoreCase(expectedCaseInsensitiveMetricName)) {
                    foundMetricName = smartMetricName;
                    break;
                }
            }
            return foundMetricName;
        }

        /**
         * VIEWCOUNT appears in the supported, consumable and viewability lists, while the
         * non-consumable list is empty. A metric added later belongs to none of these lists until
         * it is listed explicitly.
         */
        public static final List<SmartMetric> SUPPORTED_EVENTS = Arrays.asList(VIEWCOUNT);

        /**
         * Arrays.asList with no arguments gives an empty fixed-size list whose element type is
         * inferred from the declared type; add or remove on it throws
         * UnsupportedOperationException.
         */
        public static final List<SmartMetric> NON_CONSUMABLE_EVENTS = Arrays.asList();

        public static final List<SmartMetric> CONSUMABLE_EVENTS = Arrays.asList(VIEWCOUNT);

        public static final List<SmartMetric> VIEWABILITY_METRICS = Arrays.asList(VIEWCOUNT);
    }

    public enum AdVerificationEvent {

        VERIFICATION_NOT_EXECUTED("verificationNotExecuted");

        private final String eventName;

        AdVerificationEvent(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public @NonNull
        String toString() {
            return eventName;
        }

        public static @Nullable
        AdVerificationEvent enumValueFromEventName(@NonNull String expectedCaseInsensitiveEventName) {
            AdVerificationEvent foundEventName = null;
            // The matching rule is the same case-insensitive first-match scan.
            for(AdVerificationEvent event : AdVerificationEvent.values()) {
                if(event.toString().equalsIgnoreCase(expectedCaseInsensitiveEventName)) {
                    foundEventName = event;
                    break;
                }
            }
            return foundEventName;
        }

        /**
         * SUPPORTED_EVENTS and CONSUMABLE_EVENTS hold the same single constant, so every supported
         * verification event falls in the consumable group.
         */
        public static final List<AdVerificationEvent> SUPPORTED_EVENTS = Arrays.asList(VERIFICATION_NOT_EXECUTED);

        public static final List<AdVerificationEvent> NON_CONSUMABLE_EVENTS = Arrays.asList();

        public static final List<AdVerificationEvent> CONSUMABLE_EVENTS = Arrays.asList(VERIFICATION_NOT_EXECUTED);

    }

    /**
     * The wire names are capitalized, but the lookup ignores case, so viewable still maps to
     * VIEWABLE while toString returns Viewable.
     */
    public enum ViewabilityEvent {

        VIEWABLE("Viewable"),
        NOT_VIEWABLE("NotViewable"),
        VIEW_UNDETERMINED("ViewUndetermined");

        private final String eventName;

        ViewabilityEvent(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public @NonNull
        String toString() {
            return eventName;
        }

        public static @Nullable
        ViewabilityEvent enumValueFromEventName(@NonNull String expectedCaseInsensitiveEventName) {
            ViewabilityEvent foundEventName = null;
            for(ViewabilityEvent event : ViewabilityEvent.values()) {
                if(event.toString().equalsIgnoreCase(expectedCaseInsensitiveEventName)) {
                    foundEventName = event;
                    break;
                }
            }
            return foundEventName;
        }

        /**
         * All three results are both supported and consumable, and none is non-consumable.
         */
        public static final List<ViewabilityEvent> SUPPORTED_EVENTS = Arrays.asList(VIEWABLE, NOT_VIEWABLE, VIEW_UNDETERMINED);

        public static final List<ViewabilityEvent> NON_CONSUMABLE_EVENTS = Arrays.asList();

        public static final List<ViewabilityEvent> CONSUMABLE_EVENTS = Arrays.asList(VIEWABLE, NOT_VIEWABLE, VIEW_UNDETERMINED);

    }

    /**
     * Remote configuration.
     */
    public static class RemoteConfig {
        /**
         * 5 * 1000 evaluates to 5000.
         */
        public static final long AUTO_RETRY_DELAY = 5 * 1000;
        /**
         * 7 * 24 * 60 * 60 * 1000 = 604800000, which is seven days counted in milliseconds. The
         * product is computed in int arithmetic before being widened to long. It stays below
         * Integer.MAX_VALUE (2147483647), but a span such as 30 days (2592000000) would overflow
         * silently unless one operand were a long literal.
         */
        public static final long MAX_TTL = 7 * 24 * 60 * 60 * 1000;
        /**
         * Built from two placeholders declared further down. The qualified RemoteConfig prefix
         * makes that forward reference legal, and because both are compile-time constants, the
         * whole URL folds into one constant string. The path ends with the version-id placeholder,
         * a slash and the site-id placeholder, so replacing those two tokens yields the final
         * path.
         */
        @Deprecated
        public static final String API_URL = "https://sdk.vendor-cdn.example/api/config/"
                + RemoteConfig.SDK_VERSION_ID_PLACEHOLDER + "/" + RemoteConfig.SITE_ID_PLACEHOLDER;
        /**
         * Keys read from the remote configuration JSON and parameter names for its request; the
         * two PLACEHOLDER values are the tokens embedded in API_URL.
         */
        public static final String SITE_ID_PARAMETER = "siteid",
                VERSION_PARAMETER = "v",
                KEY_TTL = "TTL",
                KEY_EXPIRATION_DATE = "expirationDate",
                KEY_SMART = "smart",
                KEY_LOGGER = "logger",
                KEY_CREATIVE_FEEDBACK = "creativeFeedback",
                SDK_VERSION_ID_PLACEHOLDER = "VERSIONID_PLACEHOLDER",
                SITE_ID_PLACEHOLDER = "SITEID_PLACEHOLDER",
                STATUS_CODE = "statusCode",
                VERSION = "version";

        public static class Smart {
            public static final String LATEST_SDK_VERSION_ID = "latestSDKVersionId",
                    LATEST_SDK_MESSAGE = "latestSDKMessage",
                    AC_BASE_URL = "adCallBaseURL",
                    NETWORK_ID = "networkId",
                    AC_ADDITIONAL_PARAMETERS = "adCallAdditionalParameters";

            /**
             * The class name is spelled exactly like the AC_ADDITIONAL_PARAMETERS value. Its
             * constants are further key names, with POST and GET kept as separate entries.
             */
            public static class adCallAdditionalParameters {
                public static final String POST = "post",
                        GET = "get",
                        IAB_FRAMEWORKS = "iabFrameworks",
                        OMIDPV = "omidpv",
                        OMIDPN = "omidpn";
            }
        }

        public static class CreativeFeedback {
            public static final String LOGGER_URL = "loggerURL",
                    REASONS = "reasons",
                    WHY_THIS_AD_URL = "whyThisAdURL";
        }
    }

    /**
     * Remote logging.
     */
    public static class RemoteLogging {
        /**
         * Keys for the remote logging configuration and log payloads. The VALUE_SAMPLING_RATE
         * strings use the four level names debug, info, warning and error, which mirror the
         * CONFIG_DEFAULT sampling numbers below. CONFIG_DATE_FORMAT is a
         * java.text.SimpleDateFormat pattern in which the quoted T stays literal and the final Z
         * renders a numeric offset, +0000 in the UTC zone.
         */
        public static final String
                DEPRECATED_DEFAULT_URL = "https://127.0.0.1/",
                CONFIG_KEY_URL = "URL",
                CONFIG_KEY_HEADERS = "customHTTPHeaders",
                CONFIG_KEY_HEADERS_NAME = "name",
                CONFIG_KEY_HEADERS_VALUE = "value",
                CONFIG_KEY_MINIMUM_LOG_LEVEL = "minLogLevel",
                CONFIG_KEY_LOG_SENDING_INTERVAL = "sendingLogsInterval",
                CONFIG_KEY_SAMPLING_RATE = "samplingRate",
                KEY_TIMESTAMP = "timestamp",
                KEY_MESSAGE = "message",
                KEY_LOG = "log",
                KEY_ERROR = "error",
                KEY_LOG_CATEGORY = "category",
                KEY_LOG_MEASURE = "measure",
                KEY_LOG_HOST = "host",
                KEY_LOG_SEVERITY = "severity",
                KEY_LOG_SECURED = "secured",
                KEY_LOG_LEVEL = "level",
                KEY_LOG_SAMPLING_RATE = "samplingRate",
                KEY_LOG_TYPE = "type",
                KEY_LOG_METRIC_VALUE = "metricValue",
                KEY_LOG_METRIC_TYPE = "metricType",
                VALUE_SAMPLING_RATE_DEBUG = "debug",
                VALUE_SAMPLING_RATE_INFO = "info",
                VALUE_SAMPLING_RATE_WARNING = "warning",
                VALUE_SAMPLING_RATE_ERROR = "error",
                CONFIG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                CONFIG_DATE_TIMEZONE = "UTC";

        // Config defaults parameters
        public static final List<Map<String, String>> CONFIG_DEFAULT_CUSTOM_HEADER = null;
        /**
         * 60 * 1000 evaluates to 60000. CONFIG_DEFAULT_CUSTOM_HEADER just above is null rather
         * than an empty list, so code that falls back to it must check for null before iterating.
         */
        public static final long CONFIG_DEFAULT_LOG_SENDING_INTERVAL = 60 * 1000;
        /**
         * Default sampling rates per level: 10000 for debug, 1000 for info, and 100 for both
         * warning and error.
         */
        public static final int CONFIG_DEFAULT_DEBUG_SAMPLING_RATE = 10000,
                CONFIG_DEFAULT_INFO_SAMPLING_RATE = 1000,
                CONFIG_DEFAULT_WARNING_SAMPLING_RATE = 100,
                CONFIG_DEFAULT_ERROR_SAMPLING_RATE = 100;
        /**
         * An enum reference is not a compile-time constant. Reading it initializes
         * SCSRemoteLog.LogLevel, and unlike the String constants here, it is not inlined into the
         * code that uses it.
         */
        public static final SCSRemoteLog.LogLevel CONFIG_DEFAULT_MINIMUM_LOG_LEVEL = SCSRemoteLog.LogLevel.NONE;

        // Json parsing
        public static final String JSON_KEY_ROOT_SMART = "smart",
                JSON_KEY_ROOT_SDK = "sdk",
                JSON_KEY_ROOT_VIDEO_SDK = "videosdk",
                JSON_KEY_ROOT_ERROR = "error",
                JSON_KEY_ROOT_MEASURE = "measure",
                JSON_KEY_ROOT_VAST_ERROR = "error",
                JSON_KEY_ROOT_FEEDBACK = "feedback",
                JSON_KEY_SMART_NETWORK_ID = "networkId",
                JSON_KEY_SMART_BASE_URL = "baseUrl",
                JSON_KEY_SMART_SITE_ID = "siteId",
                JSON_KEY_SMART_PAGE_ID = "pageId",
                JSON_KEY_SMART_PAGE_NAME = "pageName",
                JSON_KEY_SMART_FORMAT_ID = "formatId",
                JSON_KEY_SMART_EXPECTED_FORMAT_TYPE = "expectedFormatType",
                JSON_KEY_SMART_TEMPLATE_FORMAT_TYPE = "templateFormatType",
                JSON_KEY_SMART_TEMPLATE_RTB_INFO = "rtb",
                JSON_KEY_SMART_TARGET = "target",
                JSON_KEY_SMART_INSERTION_ID = "insertionId",
                JSON_KEY_SMART_TEMPLATE_ID = "templateId",
                JSON_KEY_SMART_ADVERTISER_ID = "advertiserId",
                JSON_KEY_SMART_CHANNEL_TYPE = "channelType",
                JSON_KEY_SMART_INAPP_BIDDING = "inappBidding",
                JSON_KEY_SMART_RTB = "rtb",
                JSON_KEY_SMART_RTB_ADVERTISER_ID = "advertiserId",
                JSON_KEY_SMART_RTB_DSP_ID = "dspId",
                JSON_KEY_SMART_RTB_BUYER_ID = "buyerId",
                JSON_KEY_SMART_RTB_NETWORK_ID = "networkId",
                JSON_KEY_SMART_RTB_CREATIVE_ID = "creativeId",
                JSON_KEY_SMART_RTB_DEAL_ID = "dealId",
                JSON_KEY_SMART_RTB_PUBLISHER_ID = "publisherId",
                JSON_KEY_SMART_TIMEOUT_SETTINGS = "timeoutSettings",
                JSON_KEY_ROOT_OM = "openMeasurement";

        /**
         * Keys describing the SDK, device, app and privacy state. In the block above, several
         * names share a value: error for both root error keys, rtb for the template info and RTB
         * keys, and advertiserId and networkId in both smart and RTB forms. Any such pair placed
         * in the same JSON object therefore addresses one key.
         */
        public static final String JSON_KEY_SDK_NAME = "name",
                JSON_KEY_SDK_VERSION = "version",
                JSON_KEY_SDK_CORE_VERSION = "coreVersion",
                JSON_KEY_SDK_PLATFORM_NAME = "platformName",
                JSON_KEY_SDK_PLATFORM_VERSION = "platformVersion",
                JSON_KEY_SDK_DEVICE_NAME = "deviceName",
                JSON_KEY_SDK_DEVICE_MARKETING_NAME = "deviceMarketingName",
                JSON_KEY_SDK_DEVICE_CONNECTION_TYPE = "deviceConnectionType",
                JSON_KEY_SDK_DEVICE_LOCATION = "deviceLocation",
                JSON_KEY_SDK_USER_ID = "uid",
                JSON_KEY_SDK_USER_ID_TYPE = "uidType",
                JSON_KEY_SDK_USER_ID_LIMITED_TRACKING = "uidLimitedTracking",
                JSON_KEY_SDK_APP_NAME = "appName",
                JSON_KEY_SDK_APP_VERSION = "appVersion",
                JSON_KEY_SDK_BUNDLE_ID = "bundleId",
                JSON_KEY_SDK_APP_FRAMEWORK = "appFramework",
                JSON_KEY_SDK_VERSION_ID = "versionId",
                JSON_KEY_SDK_USE_MANUAL_BASE_URL = "useManualBaseUrl",
                JSON_KEY_SDK_IMPLEMENTATION_TYPE = "implementationType",
                JSON_KEY_SDK_DEVICE_TYPE = "deviceType",
                JSON_KEY_SDK_GPP_STRING = "GPPString",
                JSON_KEY_SDK_GPP_SID_STRING = "GPPSIDString",
                JSON_KEY_SDK_GPP_VERSION = "GPPVersion",
                JSON_KEY_SDK_GPP_VALID = "GPPStringValid",
                JSON_KEY_SDK_GDPR_CONSENT_STRING = "gdpr_consent",
                JSON_KEY_SDK_GDPR_TCF_STRING_VALID = "TCFStringValid",
                JSON_KEY_SDK_GDPR_TCF_VERSION = "TCFVersion",
                JSON_KEY_SDK_USPRIVACY_CCPA_STRING = "CCPAString",
                JSON_KEY_SDK_USPRIVACY_CCPA_STRING_VALID = "CCPAStringValid",
                JSON_KEY_SDK_USPRIVACY_CCPA_VERSION = "CCPAVersion",
                JSON_KEY_SDK_PRIMARY_SDK_NAME = "primarySdkName",
                JSON_KEY_SDK_PRIMARY_SDK_VERSION = "primarySdkVersion",
                JSON_KEY_SDK_MEDIATION_ADAPTER_VERSION = "mediationAdapterVersion";
        /**
         * The keys timeout_setting_time and ad_response are snake case while the others are camel
         * case, so each must be matched exactly as written.
         */
        public static final String JSON_KEY_ERROR_MESSAGE = "message",
                JSON_KEY_ERROR_TIMEOUT_SETTING = "timeout_setting_time",
                JSON_KEY_ERROR_AD_RESPONSE = "ad_response",
                JSON_KEY_ERROR_AD_CALL_URL = "adCallUrl",
                JSON_KEY_ERROR_AD_CALL_JSON_MESSAGE = "adCallJsonMessage";
        /**
         * JSON_KEY_VAST_ERROR_MESSAGE, JSON_KEY_ERROR_MESSAGE and JSON_KEY_FEEDBACK_MESSAGE are
         * all message, so they differ only by the object they appear in.
         */
        public static final String JSON_KEY_VAST_ERROR_MESSAGE = "message",
                JSON_KEY_VAST_ERROR_SMART_CODE = "smartCode",
                JSON_KEY_VAST_ERROR_VAST_CODE = "VASTCode",
                JSON_KEY_VAST_ERROR_VAST_RESPONSE = "VASTResponse";

        public static final String JSON_KEY_FEEDBACK_ID = "id",
                JSON_KEY_FEEDBACK_MESSAGE = "message";

        /**
         * Fixed values written under the SDK keys above; the three user id type values distinguish
         * unknown, advertising and custom identifiers.
         */
        public static final String JSON_VALUE_SDK_PLATFORM_NAME = "android",
                JSON_VALUE_SDK_DEVICE_CONNECTION_TYPE_WIFI = "wifi",
                JSON_VALUE_SDK_DEVICE_CONNECTION_TYPE_CELL = "cell",
                JSON_VALUE_SDK_USER_ID_TYPE_UNKNOWN = "unknown",
                JSON_VALUE_SDK_USER_ID_TYPE_ADVERTISING_ID = "advertisingId",
                JSON_VALUE_SDK_USER_ID_TYPE_CUSTOM_ID = "customId";

        // OM
        public static final String JSON_KEY_OM_VENDOR_NAME = "vendorName",
                JSON_KEY_OM_JS_LIBRARY_URL = "JSLibraryURL",
                JSON_KEY_OM_IMPLEMENTATION_TYPE = "implementationType";

    }

    /**
     * General Data Protection Regulation (GDPR).
     */
    public static class GDPR {
        /**
         * Key names from the IAB consent frameworks; the v1 and v2 consent strings are read from
         * different keys. VALID_GDPR_CONSENT_CHARACTERS lists 39 characters with lowercase letters
         * only, so a membership test rejects uppercase letters unless the input is lowercased
         * first.
         */
        public static final String TCF_V1_KEY = "IABConsent_ConsentString",
                TCF_V2_KEY = "IABTCF_TCString",
                VALID_GDPR_CONSENT_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789-_.";

        // Consent Management Platform
        public static final String GDPR_APPLIES_V2 = "IABTCF_gdprApplies",
                PURPOSE_CONSENTS = "IABTCF_PurposeConsents",
                VENDOR_CONSENTS = "IABTCF_VendorConsents";
    }

    /**
     * US Privacy.
     */
    public static class USPrivacy {
        /**
         * Single key name under which the US privacy string is looked up.
         */
        public static final String USPRIVACY_STRING_KEY = "IABUSPrivacy_String";
    }

    /**
     * Global Privacy Platform (GPP)
     */
    public static class GPP {
        /**
         * SECTION_PREFIX and SECTION_SUFFIX wrap a section name to form its key: IABGPP_ plus
         * TCFEU2 plus _String gives IABGPP_TCFEU2_String. VERSION_KEY, FULL_STRING_KEY and
         * SID_STRING_KEY are complete keys and need no wrapping.
         */
        public static final String VERSION_KEY = "IABGPP_HDR_Version",
                FULL_STRING_KEY = "IABGPP_HDR_GppString",
                SID_STRING_KEY = "IABGPP_GppSID",
                // Section keys parts
                SECTION_PREFIX = "IABGPP_",
                SECTION_SUFFIX = "_String";

        /**
         * Complete keys for individual TCFEU2 fields. They share the IABGPP_TCFEU2_ stem but do
         * not end with SECTION_SUFFIX, so they cannot be built with the prefix and suffix above.
         */
        public static class TCFEU2 {
            public static final String PURPOSES_CONSENT = "IABGPP_TCFEU2_PurposesConsent",
                    VENDOR_CONSENT = "IABGPP_TCFEU2_VendorConsent",
                    SPECIAL_FEATURES_OPT_INS = "IABGPP_TCFEU2_SpecialFeatureOptIns";
        }
    }

    /**
     * Features to set up Feedback Pop-up.
     * */
    public static class CustomerFeedback {
        /**
         * Fallback endpoint and English-only dialog texts. DIALOG_FOOTER has a %s slot for
         * String.format, so formatting it with X gives (SDK version X); calling it with no
         * argument throws MissingFormatArgumentException.
         */
        public static final String DEFAULT_REMOTE_LOGGING_ENDPOINT = "https://browser-http-intake.logs.datadoghq.eu/v1/input/<DATADOG_CLIENT_TOKEN>?&service=ad-display-feedback&ddtags=adFeedback&ddsource=displaysdk",
                                   DEFAULT_REMOTE_LOGGING_CLIENT_CATEGORY = "displaysdk",
                                   FEEDBACK_DIALOG_TITLE = "Customer feedback",
                                   FEEDBACK_DIALOG_HEADER = "Do you consider this ad as inappropriate? If yes, please provide the reason.",
                                   DIALOG_FOOTER = "(SDK version %s)",
                                   FEEDBACK_DIALOG_REPORT_AD_LABEL = "Report this ad",
                                   DIALOG_CANCEL_FEEDBACK = "Cancel",
                                   INTERMEDIATE_DIALOG_TITLE = "Ads powered by ADVENDOR",
                                   INTERMEDIATE_DIALOG_SEND_FEEDBACK_BUTTON_TEXT = "Send feedback",
                                   INTERMEDIATE_DIALOG_WHY_THIS_AD_BUTTON_TEXT = "Why this ad?";
        /**
         * Double-brace initialization creates an anonymous HashMap subclass whose instance
         * initializer fills keys 1 to 6. The final modifier pins only the reference: the map stays
         * mutable and is shared by every reader, and HashMap guarantees no iteration order.
         */
        public static final Map<Integer, String> DEFAULT_REASONS = new HashMap<Integer, String>() {{
            put(1,"The ad is covering the page content");
            put(2,"There is no ad shown here");
            put(3,"The ad is inappropriate");
            put(4,"The ad is malicious");
            put(5,"I am not interested in this ad");
            put(6,"This ad is not appropriate for my age");
        }};
        /**
         * The data query value is the literal bracketed token [metadata], left for text
         * substitution; the brackets are not percent-encoded.
         */
        public static final String DEFAULT_WHY_THIS_AD_URL = "https://whythisad.vendor-ads.example/?data=[metadata]";
    }
}
