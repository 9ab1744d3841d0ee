/*
 * Keeps an ad view that sits against a screen edge clear of display cutouts, system bars and
 * rounded screen corners by turning window insets into view padding.
 * setOnApplyWindowInsetsListener registers a listener that recomputes this padding each time
 * insets are dispatched, or zeroes it when the supplied predicate says insets should not apply.
 * updatePaddingForCutoutNavBarAndSystemBars derives four padding values and applies only the sides
 * that match the view's Position.
 */
package com.callara.displaysdk.coresdkdisplay.util

import android.content.res.Configuration
import android.os.Build
import android.view.RoundedCorner
import android.view.Surface
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.max

object SCSUiUtil {
    enum class Position {
        TOP,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM,
        BOTTOM_RIGHT,
        FULLSCREEN,
    }

    // Pads the view for insets when shouldApplyInsets returns true, otherwise clears its padding.
    @JvmStatic
    @JvmOverloads
    fun setOnApplyWindowInsetsListener(view: View, position: Position, shouldApplyInsets: () -> Boolean = { true }) {
        // The listener returns the insets unconsumed, so child views still receive them. The
        // predicate is evaluated on every dispatch, so its answer may change over time.
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, windowInsets ->
            if (shouldApplyInsets()) {
                updatePaddingForCutoutNavBarAndSystemBars(view, windowInsets, position)
            } else {
                // Clears all four sides, including any padding set outside this listener.
                view.setPadding(0, 0, 0, 0)
            }
            windowInsets
        }
    }

    @JvmStatic
    fun updatePaddingForCutoutNavBarAndSystemBars(view: View, insets: WindowInsetsCompat, position: Position) {
        // Both cutout and system bars insets contribute to the padding.
        val cutoutSizes: Insets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        val sysBarsSizes: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // From API 30 the display rotation decides. A view with no display yields null, which
        // counts as portrait. Older versions use the configuration orientation instead.
        val isLandscape = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            view.display?.rotation.let { it == Surface.ROTATION_90 || it == Surface.ROTATION_270 }
        } else {
            view.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
        // In landscape the system bars are only added on the sides and top; the bottom always gets them.
        // The rounded corner radius is a minimum padding, horizontal in landscape and vertical in portrait.
        var roundedCornerHorizontalPadding = 0
        var roundedCornerVerticalPadding = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only the bottom-right corner radius is read, and it is reused for both sides of the
            // same axis. Before API 31 the radius stays 0.
            val corner = view.rootWindowInsets?.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT)
            if (isLandscape) {
                roundedCornerHorizontalPadding = corner?.radius ?: 0
            } else {
                roundedCornerVerticalPadding = corner?.radius ?: 0
            }
        }
        // Example in landscape: a left cutout of 80, a left system bar of 0 and a corner radius of
        // 40 give max(80, 40) = 80. In portrait the system bar is ignored here, so with no cutout
        // the left padding is max(0, 0) = 0.
        val leftPadding = max(cutoutSizes.left + if (isLandscape) sysBarsSizes.left else 0, roundedCornerHorizontalPadding)
        val topPadding = max(cutoutSizes.top + if (isLandscape) sysBarsSizes.top else 0, roundedCornerVerticalPadding)
        val rightPadding = max(cutoutSizes.right + if (isLandscape) sysBarsSizes.right else 0, roundedCornerHorizontalPadding)
        // The bottom always includes the system bar. For example, in portrait a navigation bar of
        // 48 and a corner radius of 60 give max(0 + 48, 60) = 60.
        val bottomPadding = max(
            cutoutSizes.bottom + sysBarsSizes.bottom,
            roundedCornerVerticalPadding
        )
        // updatePadding keeps every side it is not given, so TOP leaves the left, right and bottom
        // padding unchanged.
        when (position) {
            Position.TOP_LEFT ->
                view.updatePadding(left = leftPadding, top = topPadding)

            Position.TOP ->
                view.updatePadding(top = topPadding)

            Position.TOP_RIGHT ->
                view.updatePadding(top = topPadding, right = rightPadding)

            Position.BOTTOM ->
                view.updatePadding(left = leftPadding, right = rightPadding, bottom = bottomPadding)

            Position.BOTTOM_RIGHT ->
                view.updatePadding(right = rightPadding, bottom = bottomPadding)

            Position.FULLSCREEN ->
                view.updatePadding(leftPadding, topPadding, rightPadding, bottomPadding)
        }
    }
}
