/*
 * Names the states an ad moves through, from unavailable to showing.
 */
package com.callara.displaysdk.model

enum class SASAdStatus {
  NOT_AVAILABLE,
  LOADING,
  READY,
  SHOWING
}
