package com.callara.displaysdk.uicomponent.progressbar

import android.view.View

/**
 * Interface that contain data source for progress bar view.
 */
internal interface SASProgressBar {

    /**
     * Container which will handle view display.
     */
    val view: View

    /**
     * Initialize the progress bar with the video or audio duration.
     *
     * @param duration The video or the audio duration in milliseconds.
     */
    fun initializeForDuration(duration: Long)

    /**
     * Set the progressBar to the specific time in millisecond. If the time is overreach the progressBar max. We display the max
     * and the time elapsed.
     *
     * @param time The time to which we want to progress the bar.
     */
    fun progressToTime(time: Long)

    /**
     * Method to hide the progressBar.
     */
    fun hideProgressBar()

    /**
     * Method to show the progressBar.
     */
    fun showProgressBar()
}
