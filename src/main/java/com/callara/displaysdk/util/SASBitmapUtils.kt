/*
 * Decodes a Base64 string into raw bytes with Android's DEFAULT flags, then has BitmapFactory
 * build an image from all of those bytes.
 */
package com.callara.displaysdk.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

internal object SASBitmapUtils {
    /**
     * Generate a [Bitmap] from a Base64 [String].
     *
     * @param base64String The [String] to convert to [Bitmap].
     * @return The [Bitmap].
     */
    fun getBitmapFromBase64String(base64String: String): Bitmap {
        // Base64.decode throws IllegalArgumentException on malformed input, so bad text fails here
        // before any image decoding.
        val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)

        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }
}
