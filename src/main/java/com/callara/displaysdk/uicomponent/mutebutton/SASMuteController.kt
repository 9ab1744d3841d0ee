package com.callara.displaysdk.uicomponent.mutebutton

import android.view.View
import com.callara.displaysdk.coresdkdisplay.util.SCSButtonSize

/**
 * Interface to be used by objects who want to manage the mute button view.
 *
 */
internal interface SASMuteController {

    /**
     * Access the view
     */
    val view: View

    /**
     * Listener called by the mute controller when the mute icon is clicked.
     */
    var muteControllerListener: ((newValue: Boolean) -> Unit)?

    /**
     * Get the current value of the mute
     */
    val isMuted: Boolean

    /**
     * Set the value the mute to assign to the controller
     *
     * @param value the new value of the mute
     */
    fun setMuted(value: Boolean)

    /**
     * Display the mute button
     *
     */
    fun showMuteIcon()

    /**
     * Hide the mute button
     *
     */
    fun hideMuteIcon()


    /**
     * Set the size of the mute button
     *
     * @param size the new size of the mute button
     */
    fun setMuteButtonSize(size: SCSButtonSize)
}
