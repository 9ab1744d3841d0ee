/*
 * Builds the views that show an ExoPlayer video ad. A FrameLayout sized to the video's aspect
 * ratio holds a TextureView, and an ImageView shows a blurred, downscaled copy of each frame. The
 * TextureView listener hands its SurfaceTexture to the player once and reattaches that same
 * texture when the view's surface comes back. onProgressMonitorTick compares the last frame time
 * with the tick period and, on a stall, sets forceSurfaceTextureUpdate so the next available
 * surface goes to the player. The blur bitmaps and allocations are created lazily on the first
 * blurred frame, so the video size known at that moment fixes their size.
 */
package com.callara.displaysdk.uicomponent.videolayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

import com.callara.displaysdk.model.SASNativeVideoAd

internal class SASVideoLayersControllerImpl(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val nativeVideoAd: SASNativeVideoAd
) : SASVideoLayersController {

    companion object {
        private const val BLUR_DOWNSCALE_HIGH_END = 2
        private const val BLUR_DOWNSCALE_LOW_END = 4
    }

    private val videoFrameLayout: FrameLayout
    private var textureView: TextureView

    private val blurBackgroundImageView: ImageView
    /**
     * Receives each captured frame and also holds the final blurred result, which the ImageView
     * displays. Example: a 1920x1080 video with factor 4 gives a 480x270 bitmap.
     */
    private val frameBitmap: Bitmap by lazy {
        val frameBitmapWidth = getNativeVideoWidth() / downscaleFactor
        val frameBitmapHeight = getNativeVideoHeight() / downscaleFactor

        Bitmap.createBitmap(
            frameBitmapWidth,
            frameBitmapHeight,
            Bitmap.Config.ARGB_8888
        ).also {
            blurBackgroundImageView.setImageBitmap(it)
        }
    }
    /**
     * Scratch output of the blur, which is copied back into frameBitmap afterwards; it must match
     * frameBitmap's size.
     */
    private val tempFrameBitmap: Bitmap by lazy {
        val frameBitmapWidth = getNativeVideoWidth() / downscaleFactor
        val frameBitmapHeight = getNativeVideoHeight() / downscaleFactor

        Bitmap.createBitmap(
            frameBitmapWidth,
            frameBitmapHeight,
            Bitmap.Config.ARGB_8888
        )
    }

    private val renderScript: RenderScript by lazy { RenderScript.create(context) }
    private val inputAllocation: Allocation by lazy {
        Allocation.createFromBitmap(renderScript, frameBitmap)
    }
    private val outputAllocation: Allocation by lazy {
        Allocation.createFromBitmap(renderScript, tempFrameBitmap)
    }
    private val scriptIntrinsic: ScriptIntrinsicBlur by lazy {
        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).apply {
            setRadius(nativeVideoAd.blurRadius?.toFloat() ?: 1f)
            setInput(inputAllocation)
        }
    }

    /**
     * A larger radius gets a coarser downscale. Example: radius 10 is above 4, so the factor is 4.
     * A null radius counts as 0, so the factor is 2. This is set during construction, before any
     * lazy bitmap reads it.
     */
    private val downscaleFactor = if ((nativeVideoAd.blurRadius ?: 0) > 4) {
        BLUR_DOWNSCALE_LOW_END
    } else {
        BLUR_DOWNSCALE_HIGH_END
    }

    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Starts at 0, so a tick before the first frame always counts as a stall.
     */
    private var lastTextureUpdatedTime: Long = 0
    private var forceSurfaceTextureUpdate = false

    init {
        exoPlayer.addListener(object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // The player's reported size can differ from the ad's declared size, so onMeasure
                // must run again to refit.
                videoFrameLayout.requestLayout()
            }
        })

        textureView = TextureView(context)
        blurBackgroundImageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        videoFrameLayout = object : FrameLayout(context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val videoWidth = getNativeVideoWidth()
                val videoHeight = getNativeVideoHeight()

                var msWidthSpec: Int = widthMeasureSpec
                var msHeightSpec: Int = heightMeasureSpec

                // Without a known size, the parent's specs pass through unchanged.
                if (videoWidth > 0 && videoHeight > 0) {
                    val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
                    val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
                    val widthRatio = parentWidth.toFloat() / videoWidth
                    val heightRatio = parentHeight.toFloat() / videoHeight
                    val videoRatio = videoWidth.toFloat() / videoHeight

                    val width: Int
                    val height: Int
                    // Keeps the smaller scale so the whole video fits. Example: a 1000x1000 parent
                    // with a 1920x1080 video gives ratios 0.52 and 0.93, so width is 1000 and
                    // height is 1000/1.78 = 562.
                    if (widthRatio > heightRatio) {
                        // it is necessary to "fit height"
                        width = (parentHeight * videoRatio).toInt()
                        height = parentHeight
                    } else {
                        // it is necessary to 'fit width'
                        width = parentWidth
                        height = (parentWidth / videoRatio).toInt()
                    }

                    msWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    msHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                }

                super.onMeasure(msWidthSpec, msHeightSpec)
            }
        }.apply {
            // The texture fills the aspect-fitted frame.
            addView(textureView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        textureView.apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    val innerSurfaceTexture = this@SASVideoLayersControllerImpl.surfaceTexture
                    // Reusing the first texture keeps the player rendering into the surface it
                    // already has when the view is reattached.
                    if (innerSurfaceTexture != null && !forceSurfaceTextureUpdate) {
                        if (textureView.surfaceTexture != innerSurfaceTexture) {
                            textureView.setSurfaceTexture(innerSurfaceTexture)
                        }
                    } else {
                        // On first use, or after a forced update, this new texture becomes the
                        // player's output.
                        this@SASVideoLayersControllerImpl.surfaceTexture = surface
                        exoPlayer.setVideoSurface(Surface(surface))
                        // The texture a forced update replaces was kept by onSurfaceTextureDestroyed
                        // and is no longer used, so it is released.
                        if (innerSurfaceTexture != surface) innerSurfaceTexture?.release()
                    }
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                }

                // Returning false keeps the SurfaceTexture alive, so it can later be set back on
                // the view.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = false

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                    lastTextureUpdatedTime = System.currentTimeMillis()

                    // A null radius means no blur. A zero dimension would make the lazy
                    // Bitmap.createBitmap calls fail.
                    if (nativeVideoAd.blurRadius != null && getNativeVideoWidth() > 0 && getNativeVideoHeight() > 0) {
                        updateBlurBackground()
                    }
                }
            }
        }
    }

    override fun getVideoFrameLayout() = videoFrameLayout
    override fun getBackgroundView(): View = blurBackgroundImageView

    override fun onProgressMonitorTick(progressPeriod: Long) {
        // Example: with a 250 ms period, no frame for more than 750 ms triggers the reset.
        val timeDiff = System.currentTimeMillis() - lastTextureUpdatedTime
        // A surfaceTexture update counts as skipped if onSurfaceTextureUpdated hasn't been called
        // for 3x the progress monitor tick period
        if (timeDiff > 3 * progressPeriod) {
            // the next onSurfaceTextureAvailable will hand the new surface to the exoPlayer
            forceSurfaceTextureUpdate = true
            // hide then show the texture view again
            textureView.visibility = View.GONE
            // GONE then VISIBLE detaches and reattaches the texture's surface, which triggers
            // onSurfaceTextureAvailable with the flag set.
            textureView.visibility = View.VISIBLE
        } else {
            // Cleared once frames flow again, so later reattachments reuse the stored texture.
            forceSurfaceTextureUpdate = false
        }
    }

    private fun updateBlurBackground() {
        // Copies the current frame into frameBitmap at its smaller size, which gives the
        // downscale.
        textureView.getBitmap(frameBitmap)

        // This step pushes the new bitmap pixels into the input allocation; without it the blur
        // would read stale data.
        inputAllocation.syncAll(Allocation.USAGE_SHARED)
        scriptIntrinsic.forEach(outputAllocation)
        // The blurred pixels overwrite frameBitmap, and invalidate redraws the ImageView that
        // shows it.
        outputAllocation.copyTo(frameBitmap)

        blurBackgroundImageView.invalidate()
    }

    /**
     * Uses the player's decoded width when it is positive, otherwise the width the ad declares.
     */
    private fun getNativeVideoWidth() = exoPlayer.videoSize.width.let {
        if (it > 0) {
            it
        } else {
            nativeVideoAd.videoWidth
        }
    }

    private fun getNativeVideoHeight() = exoPlayer.videoSize.height.let {
        if (it > 0) {
            it
        } else {
            nativeVideoAd.videoHeight
        }
    }
}
