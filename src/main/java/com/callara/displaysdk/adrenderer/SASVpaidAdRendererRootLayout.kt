/*
 * Layout that hands back-key releases to the renderer before any input method can consume them.
 */
package com.callara.displaysdk.adrenderer

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.widget.RelativeLayout

@SuppressLint("ViewConstructor")
internal class SASVpaidAdRendererRootLayout constructor(
    context: Context,
    private val renderer: SASVpaidAdRenderer,
) : RelativeLayout(context) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        return if (event?.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            // The renderer's result decides whether the release counts as handled; the back-key
            // press (ACTION_DOWN) still goes to super.
            renderer.processBackButtonEvent()
        } else {
            super.onKeyPreIme(keyCode, event)
        }
    }

}
