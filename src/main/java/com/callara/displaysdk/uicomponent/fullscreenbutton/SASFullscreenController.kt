package com.callara.displaysdk.uicomponent.fullscreenbutton

import android.view.View

/**
 * Interface to be used by objects who want to manage the fullscreen accessor view.
 *
 */
internal interface SASFullscreenController {

    /**
     * if the view is currently on fullscreen mode or not
     *
     */
    val isFullscreen : Boolean

    /**
     * Fullscreen controller listener
     *
     */
    var fullscreenControllerListener : ((Boolean) -> Unit)?

    /**
     * Change the display of the fullscreen mode
     *
     * @param value true for fullscreen state, otherwise inline state
     */
    fun setFullscreen (value : Boolean)

    /**
     * Access the current view
     *
     */
    val fullscreenButtonView : View
}
