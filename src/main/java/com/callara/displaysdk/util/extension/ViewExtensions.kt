/*
 * Measures a view's position and size in window coordinates and reads the window's system bar
 * insets. Each result comes back as a four-element IntArray, in the order the inline comments
 * give.
 */
package com.callara.displaysdk.util.extension

import android.os.Build
import android.view.View
import android.view.WindowInsets

internal fun View.getRectRelativeToOtherView(otherView: View): IntArray {
    // Gets the left and top coordinates of the view
    val viewRect = IntArray(2)
    // getLocationInWindow puts the left edge at index 0 and the top edge at index 1, in window
    // pixels.
    getLocationInWindow(viewRect)

    // Gets the left and top coordinates of the other view
    val otherViewRect = IntArray(2)
    otherView.getLocationInWindow(otherViewRect)

    // Subtracting the other view's origin gives coordinates relative to that view. For example, a
    // view at (100, 300) and another at (20, 50) give (80, 250).
    return intArrayOf(
            viewRect[0] - otherViewRect[0],            // X
            viewRect[1] - otherViewRect[1],            // Y
            width,                                       // Width
            height                                       // Height
    )
}

internal fun View.getRectRelativeToVisibleRect(topPadding: Int): IntArray {
    // Gets the left and top coordinates of the view
    val viewRect = IntArray(2)
    getLocationInWindow(viewRect)

    // Only Y is shifted by topPadding, while X stays in window coordinates. A view at top 300 with
    // padding 50 gives a Y of 250.
    return intArrayOf(
        viewRect[0],                                     // X
        viewRect[1] - topPadding,                        // Y
        width,                                       // Width
        height                                       // Height
    )
}

internal fun View.getInsets(): IntArray {
    val rootWindowInsets = this.rootWindowInsets
    // rootWindowInsets is null while the view is not attached to a window, and then all four
    // insets are reported as zero.
    if (rootWindowInsets != null) {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, insets ignoring visibility still count system bars that are
            // hidden. Older versions use the deprecated stable insets, which are measured the same
            // way.
            rootWindowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                .let {
                    intArrayOf(
                        it.left,        // left inset
                        it.top,         // top inset
                        it.right,       // right inset
                        it.bottom       // bottom inset
                    )
                }
        } else {
            intArrayOf(
                rootWindowInsets.stableInsetLeft,       // left inset
                rootWindowInsets.stableInsetTop,        // top inset
                rootWindowInsets.stableInsetRight,      // right inset
                rootWindowInsets.stableInsetBottom      // bottom inset
            )
        }
    } else {
        return intArrayOf(
            0,                                      // left inset
            0,                                      // top inset
            0,                                      // right inset
            0                                       // bottom inset
        )
    }
}
