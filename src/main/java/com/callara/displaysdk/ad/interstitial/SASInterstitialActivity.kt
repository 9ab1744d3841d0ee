/*
 * Shows an interstitial ad view full screen in its own activity. The holder must already sit in
 * the shared companion map under an integer id, and that id must be passed in the launch extras.
 * onCreate takes the holder out of the map, registers the activity as its listener and shows its
 * view. onResume hides the system bars and closes the screen after a click when the holder asks
 * for that, and onDestroy notifies the holder and drops both links.
 */
package com.callara.displaysdk.ad.interstitial

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity

internal class SASInterstitialActivity : AppCompatActivity(), SASInterstitialViewHolder.InterstitialViewHolderListener {

    companion object {

        const val INTERSTITIAL_VIEW_ID = "InterstitialViewId"

        /**
         * Shared by all instances; each entry is removed once an activity has consumed it, so one
         * id serves only one launch.
         */
        internal val interstitialViewHolderMap = hashMapOf<Int, SASInterstitialViewHolder>()

    }

    private var interstitialViewHolder: SASInterstitialViewHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no extras, or no holder for the id (for example on a recreation after the holder
        // was removed), the activity finishes at once.
        intent.extras?.let {
            // Bundle.getInt yields 0 when the key is absent.
            val interstitialViewId = it.getInt(INTERSTITIAL_VIEW_ID)
            setupInterstitialView(interstitialViewId)
        } ?: finish()

    }

    private fun setupInterstitialView(interstitialViewId: Int) {
        interstitialViewHolderMap[interstitialViewId]?.apply {
            this@SASInterstitialActivity.interstitialViewHolder = this
            this.interstitialViewHolderListener = this@SASInterstitialActivity
            setContentView(this.interstitialView)
            this.onInterstitialViewShown()
            // Removed after setup so the map no longer keeps the holder alive.
            interstitialViewHolderMap.remove(interstitialViewId)
        } ?: finish()
    }

    override fun onResume() {
        super.onResume()

        // Hiding the system bars through WindowInsets is only available from R,
        // older versions fall back on the deprecated system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets the content draw under the area the hidden bars would occupy.
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN

        }

        interstitialViewHolder?.apply {
            // Runs on every resume, so coming back to the activity after the ad was clicked closes
            // it when shouldCloseOnClick is set.
            if (this.shouldCloseOnClick && this.adWasClicked) finish()
        }
    }

    override fun onDestroy() {
        // The holder is notified before its listener is cleared, so any callback it makes while
        // closing still reaches this activity.
        interstitialViewHolder?.onInterstitialViewClosed()
        interstitialViewHolder?.interstitialViewHolderListener = null
        interstitialViewHolder = null
        super.onDestroy()
    }

    /*
        InterstitialViewHolderListener methods
     */

    override fun onCloseRequested() = finish()

}
