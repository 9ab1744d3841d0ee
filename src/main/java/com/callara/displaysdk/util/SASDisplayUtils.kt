/*
 * Reads screen and window geometry, orientation state and density for ad layout. getScreenBounds
 * and getPadding each use WindowInsets on Android R and later, and the deprecated
 * system-window-inset getters before R, so the two version ranges are computed from different
 * APIs. getScreenBounds can shrink the window or display rectangle by insets and then divide by
 * density. getPadding turns insets into a left, top, right, bottom array. The other helpers check
 * requested orientation, the auto-rotate setting and dp-to-pixel conversion.
 */
package com.callara.displaysdk.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import kotlin.math.max

object SASDisplayUtils {

    /**
     * @param context A reference to a [Context] from which calculate screen dimension.
     * @param includeDecorations Flag indicating if decorations like navigation bar must be included or not.
     * @param densityIndependent Flag indicating if dimensions must be in density independent pixels or not.
     *
     * @return A [Rect] describing screen dimensions, adapted to the parameters.
     */
    fun getScreenBounds(
        context: Context,
        includeDecorations: Boolean,
        densityIndependent: Boolean
    ): Rect {
        val screenBounds = Rect(0, 0, 0, 0)
        var insets: Insets
        // An Activity's own windowManager reports that window's metrics; any other context falls
        // back to the system WindowManager service.
        val windowManager = if (context is Activity) {
            context.windowManager
        } else {
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }

        // On R and later, the bounds come from the current window metrics rather than from the raw
        // display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val windowInsets = windowMetrics.windowInsets
            screenBounds.set(windowMetrics.bounds)
            if (!includeDecorations) {
                // getInsetsIgnoringVisibility counts bars even while they are hidden, so the
                // bounds do not change when bars are shown or hidden.
                insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars()
                        or WindowInsets.Type.displayCutout()
                        or WindowInsets.Type.systemBars()
                        or WindowInsets.Type.statusBars()
                )

                // Example: bounds 0,0,1080,2400 with a 63 px status bar and a 126 px navigation
                // bar give 0,63,1080,2274.
                screenBounds.left += insets.left
                screenBounds.right -= insets.right
                screenBounds.top += insets.top
                screenBounds.bottom -= insets.bottom
            }
        } else {
            val screenSize = Point()
            val display = windowManager.defaultDisplay
            // getRealSize reports the full physical display, decorations included. If display is
            // null, screenSize stays 0,0 and the bounds become empty.
            display?.getRealSize(screenSize)

            // This operator call is equivalent to set(0, 0, screenSize.x, screenSize.y).
            screenBounds[0, 0, screenSize.x] = screenSize.y
            if (!includeDecorations) {

                // Decoration insets are only read from an Activity's window.
                if (context is Activity) {
                    @Suppress("DEPRECATION")
                    val windowInsets = context.window.decorView.rootWindowInsets
                    // rootWindowInsets is null until the decor view is attached. In that case the
                    // full display size is returned even though decorations were meant to be
                    // excluded.
                    windowInsets?.let {
                        screenBounds.left += it.systemWindowInsetLeft
                        screenBounds.right -= it.systemWindowInsetRight
                        screenBounds.top += it.systemWindowInsetTop
                        screenBounds.bottom -= it.systemWindowInsetBottom
                    }
                }
            }
        }

        // Each edge is divided by density and truncated. Example: at density 2.75, a right edge of
        // 1080 px becomes 392 (1080 / 2.75 = 392.7).
        if (densityIndependent) {
            screenBounds.left = (screenBounds.left / context.resources.displayMetrics.density).toInt()
            screenBounds.right = (screenBounds.right / context.resources.displayMetrics.density).toInt()
            screenBounds.top = (screenBounds.top / context.resources.displayMetrics.density).toInt()
            screenBounds.bottom = (screenBounds.bottom / context.resources.displayMetrics.density).toInt()
        }

        return screenBounds
    }

    /**
     * Get padding values of a given [View].
     *
     * @param rootView The [View].
     * @return The integer array of padding values.
     */
    fun getPadding(rootView: View): IntArray {
        // Order is left, top, right, bottom. An edge stays 0 unless its test below picks an inset.
        val padding = intArrayOf(0, 0, 0, 0)

        val windowInsets = rootView.rootWindowInsets
        val rootWindowRect = Rect()
        // The visible frame is compared with the view's own width and height to decide which edges
        // are covered by system UI.
        rootView.getWindowVisibleDisplayFrame(rootWindowRect)

        windowInsets?.let { safeWindowInsets ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Unlike getScreenBounds, getInsets counts only the bars that are currently
                // visible.
                val insets: Insets = safeWindowInsets.getInsets(
                    WindowInsets.Type.navigationBars()
                        or WindowInsets.Type.displayCutout()
                        or WindowInsets.Type.systemBars()
                        or WindowInsets.Type.statusBars()
                )

                // Left and top take their inset only when the visible frame starts past 0. Right
                // and bottom take theirs only when the frame's edge differs from the view's width
                // or height.
                if (rootWindowRect.left > 0) {
                    padding[0] = insets.left
                }

                if (rootWindowRect.top > 0) {
                    padding[1] = insets.top
                }

                // Example: a 1080x2400 view with frame right 1080 and bottom 2274 leaves right at
                // 0 but takes the bottom inset.
                if (rootWindowRect.right != rootView.width) {
                    padding[2] = insets.right
                }

                if (rootWindowRect.bottom != rootView.height) {
                    padding[3] = insets.bottom
                }
            } else {
                if (rootWindowRect.left > 0) {
                    padding[0] = @Suppress("DEPRECATION")safeWindowInsets.systemWindowInsetLeft
                }

                if (rootWindowRect.top > 0) {
                    padding[1] = @Suppress("DEPRECATION")safeWindowInsets.systemWindowInsetTop
                }

                if (rootWindowRect.right != rootView.width) {
                    padding[2] = @Suppress("DEPRECATION")safeWindowInsets.systemWindowInsetRight
                }

                if (rootWindowRect.bottom != rootView.height) {
                    padding[3] = @Suppress("DEPRECATION")safeWindowInsets.systemWindowInsetBottom
                }
            }
        } ?: run {
            // With no insets, padding comes from the frame alone. Left and top use the offsets
            // directly. Right and bottom use the shortfall against the view size, clamped at 0.
            // Example: a 1080x2400 view with frame 0,63,1080,2274 gives 0,63,0,126.
            padding[0] = rootWindowRect.left
            padding[1] = rootWindowRect.top
            padding[2] = max(0, rootView.width - rootWindowRect.right)
            padding[3] = max(0, rootView.height - rootWindowRect.bottom)
        }

        return padding
    }

    /**
     * Tells if the current [Activity] orientation is locked (can't be changed).
     * In case of [ActivityInfo.SCREEN_ORIENTATION_LOCKED], returns [true].
     * In case of [ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED], returns [false].
     */
    fun isActivityOrientationLocked(activity: Activity): Boolean {
        // Only LOCKED and the fixed, user or sensor portrait and landscape values count as locked.
        // UNSPECIFIED, SENSOR, FULL_SENSOR, USER, BEHIND and the other values return false.
        val activityOrientation = activity.requestedOrientation

        return activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED
                || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    /**
     * Tells if screen rotation is enabled in the device settings.
     */
    fun isDeviceRotationEnabled(context: Context) = try {
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on. Any exception from the lookup, such
        // as a missing setting, is reported as false.
        Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 1
    } catch (exception: Exception) {
        false
    }

    /**
     * Converts dp size to px size.
     * @param dpSize: dp size to be converted to px size
     *
     * @return px size corresponding to the specified dp size
     */
    fun getDimensionInPixels(dpSize: Int, resources: Resources): Int {
        // applyDimension multiplies by the display density and toInt truncates, so 10 dp at
        // density 2.625 gives 26.25 and returns 26.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpSize.toFloat(), resources.displayMetrics
        ).toInt()
    }
}
