/*
 * Waits half a second, suspending rather than blocking, then calls onMediaIsPrepared.
 */
package com.callara.displaysdk.adrenderer

import kotlinx.coroutines.delay

internal suspend fun SASNativeVideoAdRenderer.notifyMediaPreparedAfterDelay() {
    delay(500L)
    onMediaIsPrepared()
}
