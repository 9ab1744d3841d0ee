/*
 * Maps integer audio codes to video audio modes, falling back to muted.
 */
package com.callara.displaysdk.model

/**
 * Enum that lists the various video audio modes.
 */
enum class SASAudioMode {
  MUTED, AUTO, ON;

  companion object {
    @JvmStatic
    fun typeOf(value: Int?): SASAudioMode {
      // For example, 1 gives AUTO and 2 gives ON, while null, 0 or 3 give MUTED.
      return when (value) {
        1 -> AUTO
        2 -> ON
        else -> MUTED
      }
    }
  }
}
