/*
 * Maps ad formats to integer codes and back again. The typeOf function reverses value for the four
 * known formats. Any other integer, including -1, falls back to UNKNOWN.
 */
package com.callara.displaysdk.model

/**
 * Represents the types of ad formats supported by the SDK.
 */
enum class SASAdFormatType(val value: Int) {
    /**
     * Represents a banner ad type.
     */
    BANNER(0),

    /**
     * Represents an interstitial ad type.
     */
    INTERSTITIAL(1),

    /**
     * Represents a rewarded ad type.
     */
    REWARDED(2),

    /**
     * Represents a native ad type.
     */
    NATIVE_AD(3),

    /**
     * Represents an unknown ad type.
     */
    UNKNOWN(-1);

    companion object {
        /**
         * Gives the ad type corresponding to the provided value.
         * @param value Type of Ad for which we are looking for the corresponding [SASAdFormatType]
         * @return [SASAdFormatType] corresponding to provided value.
         */
        @JvmStatic
        fun typeOf(value: Int): SASAdFormatType {
            // The codes here repeat the constructor values, so the two must change together. For
            // example, typeOf(2) returns REWARDED and typeOf(7) returns UNKNOWN.
            return when (value) {
                0 -> BANNER
                1 -> INTERSTITIAL
                2 -> REWARDED
                3 -> NATIVE_AD
                else -> UNKNOWN
            }
        }
    }
}
