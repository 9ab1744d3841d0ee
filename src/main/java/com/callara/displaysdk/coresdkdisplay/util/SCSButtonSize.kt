/*
 * Fixed button sizes, each constant carrying its size in density-independent pixels.
 */
package com.callara.displaysdk.coresdkdisplay.util

enum class SCSButtonSize(val dp: Float) {
    SMALL(30f),
    REGULAR(44f),
    LARGE(50f)
}
