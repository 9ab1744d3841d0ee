/*
 * Sets a ViewGroup's layout width and height, and a null argument leaves that dimension unchanged.
 * layoutParams must already exist, and reassigning them requests a new layout.
 */
package com.callara.displaysdk.util.extension

import android.view.ViewGroup

internal fun ViewGroup.setLayerSize(width: Int? = null, height: Int? = null) {
    this.layoutParams = layoutParams.apply {
        width?.let {
            layoutParams.width = it
        }

        height?.let {
            layoutParams.height = it
        }
    }
}
