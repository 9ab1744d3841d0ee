/*
 * The public error every listener receives: a type and an optional message.
 */
package com.callara.displaysdk.exception

/**
 * Exception reported to the application when an ad fails to load or to show.
 */
class SASException(val type: Type, message: String? = null) : Exception(message) {

  /**
   * Enum that lists the kinds of ad failure.
   */
  enum class Type {
    PENDING_AD_LOADING,
    AD_LOADING_ERROR,
    FAILED_TO_SHOW,
    UNKNOWN_ISSUE,
    TIMEOUT,
    AD_CALL_ERROR,
    NO_AD,
    INVALID_FORMAT_TYPE
  }

  override fun toString(): String = "SASException(type=$type, message=$message)"
}
