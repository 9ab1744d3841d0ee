/*
 * Thrown for a bidding currency code that is not supported.
 */
package com.callara.displaysdk.exception

internal class SASInvalidCurrencyException(message: String) : Exception(message)
