/*
 * Lists the currencies a bid price may be quoted in and turns raw currency codes into them,
 * rejecting any other code with an exception.
 */
package com.callara.displaysdk.bidding

import com.callara.displaysdk.exception.SASInvalidCurrencyException

import java.util.Locale

enum class SASBiddingCurrency {
    EUR,
    USD,
    GBP,
    CHF,
    CAD,
    PLN,
    RUB,
    CZK,
    HUF,
    UAH,
    TRY,
    COP,
    AED,
    ARS,
    RON,
    BGN,
    HRK,
    BRL,
    MXN,
    DKK,
    SEK,
    NOK,
    CNY,
    HKD,
    JPY,
    KRW,
    SGD,
    TWD;

    companion object {
        /**
         * Matches the code without regard to case, so "usd" is uppercased to "USD" and yields USD.
         */
        internal fun fromString(rawCurrency: String): SASBiddingCurrency {
            // Locale.ROOT keeps uppercasing independent of the device locale, so a Turkish locale
            // cannot turn "try" into a dotted-I form that misses TRY.
            return when (rawCurrency.uppercase(Locale.ROOT)) {
                "EUR" -> EUR
                "USD" -> USD
                "GBP" -> GBP
                "CHF" -> CHF
                "CAD" -> CAD
                "PLN" -> PLN
                "RUB" -> RUB
                "CZK" -> CZK
                "HUF" -> HUF
                "UAH" -> UAH
                "TRY" -> TRY
                "COP" -> COP
                "AED" -> AED
                "ARS" -> ARS
                "RON" -> RON
                "BGN" -> BGN
                "HRK" -> HRK
                "BRL" -> BRL
                "MXN" -> MXN
                "DKK" -> DKK
                "SEK" -> SEK
                "NOK" -> NOK
                "CNY" -> CNY
                "HKD" -> HKD
                "JPY" -> JPY
                "KRW" -> KRW
                "SGD" -> SGD
                "TWD" -> TWD
                else -> {
                    // An unrecognised code throws instead of falling back to a default, and the
                    // message includes the raw value.
                    throw SASInvalidCurrencyException("Given `$rawCurrency` is an invalid currency")
                }
            }
        }
    }
}
