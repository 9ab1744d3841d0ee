/*
 * Whether the publisher renders the Digital Services Act transparency information ("pubrender").
 */
package com.callara.displaysdk.model.digitalserviceact

enum class SASDigitalServiceActConfigPubRender(val value: Int) {
  /** The publisher cannot render the DSA information. */
  CANNOT_RENDER(0),
  /** The publisher could render it, depending on the advertiser's adrender value. */
  COULD_RENDER(1),
  /** The publisher will render the DSA information. */
  WILL_RENDER(2);

  companion object {
    /**
     * @throws NoSuchElementException for a value that names no render mode.
     */
    fun pubRenderFromValue(value: Int): SASDigitalServiceActConfigPubRender = values().first { it.value == value }
  }
}
