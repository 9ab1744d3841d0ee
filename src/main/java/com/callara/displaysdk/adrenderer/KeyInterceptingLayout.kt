/*
 * Lets the renderer decide, before any input method sees it, whether a back key release in the
 * ad's root layout is consumed.
 */
package com.callara.displaysdk.adrenderer

import android.content.Context
import android.view.KeyEvent
import android.widget.RelativeLayout

/**
 * Root layout of the video ad that intercepts the released back key before
 * the IME and hands it to [renderer].
 */
internal class KeyInterceptingLayout(
    context: Context,
    private val renderer: SASNativeVideoAdRenderer
) : RelativeLayout(context) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // The key press (ACTION_DOWN) still takes the default path, and so does a null event.
        return if (event?.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            renderer.processBackButtonEvent()
        } else {
            super.onKeyPreIme(keyCode, event)
        }
    }
}
