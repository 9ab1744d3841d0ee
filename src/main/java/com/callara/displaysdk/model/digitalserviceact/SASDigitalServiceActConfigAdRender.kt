/*
 * Whether the advertiser renders its own Digital Services Act transparency information ("adrender").
 */
package com.callara.displaysdk.model.digitalserviceact

enum class SASDigitalServiceActConfigAdRender(val value: Int) {
  /** The advertiser will not render the DSA information. */
  WILL_NOT_RENDER(0),
  /** The advertiser will render the DSA information. */
  WILL_RENDER(1);

  companion object {
    /**
     * @throws NoSuchElementException for a value that names no render mode.
     */
    fun adRenderFromValue(value: Int): SASDigitalServiceActConfigAdRender = values().first { it.value == value }
  }
}
