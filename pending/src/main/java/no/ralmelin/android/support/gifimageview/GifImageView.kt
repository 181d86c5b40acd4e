package no.ralmelin.android.support.gifimageview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import gif.GifDecoder
import gif.GifMetadata
import gif.GifParser
import logging.LoggerFactory
import kotlin.math.max

/**
 *
 * Simple `View` to show animated gifs as an `ImageView`.
 *
 */
class GifImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs), Runnable {
    val logger = LoggerFactory.getLogger(GifImageView::class.java)

    var decoder: GifDecoder? = null
        set(value) {
            field = value
        }
        get() = field

    // Render target
    var currentFrame: Bitmap? = null

    var running = false
    var detached = false

    // Thread that animates the frames
    var animationThread: Thread? = null

    // the size when we have measured the gif
    val measuredSize = IntArray(2)

    /**
     * Stopping here ends the run loop; detached makes a later run skip to clear.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
        running = false
        animationThread?.let { // Stop animation thread
            animationThread!!.interrupt()
            animationThread = null
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (val drawable = drawable) {
        // Set size of drawables
            null -> setMeasuredDimension(suggestedMinimumWidth, suggestedMinimumHeight)
            else -> {
                val drawableSize = intArrayOf(drawable.intrinsicWidth, drawable.intrinsicHeight)
                val specSize = intArrayOf(widthMeasureSpec, heightMeasureSpec)
                val modes = intArrayOf(
                    MeasureSpec.getMode(widthMeasureSpec),
                    MeasureSpec.getMode(heightMeasureSpec)
                )

                // Calculate the scale for the sizes
                val scale = floatArrayOf(1f, 1f)
                for (i in 0..1) {
                    if (modes[i] == MeasureSpec.UNSPECIFIED)
                        continue
                    // Ratio of drawable size to available size per axis; an unspecified axis keeps
                    // 1.
                    scale[i] = drawableSize[i] / MeasureSpec.getSize(specSize[i]).toFloat()
                }

                // Scale the image to fit within its frame
                val scaler = 1 / max(scale[0], scale[1])

                // Scale every size according to the scaler
                for (i in measuredSize.indices) {
                    measuredSize[i] = (drawableSize[i] * scaler).toInt()
                }

                // Set the measured scaled dimensions
                setMeasuredDimension(measuredSize[0], measuredSize[1])
            }
        }
    }

    override fun onScreenStateChanged(screenState: Int) {
        super.onScreenStateChanged(screenState)

        // Set animation state
        setPaused(when (screenState) {
            View.SCREEN_STATE_ON -> false
            else -> true
        })
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Set animation state
        setPaused(when (visibility) {
            View.VISIBLE -> false
            else -> true
        })
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        // Set animation state
        setPaused(when (visibility) {
            View.VISIBLE -> false
            else -> true
        })
    }

    /**
     * Runs on animationThread; each frame is drawn off the UI thread and the redraw is posted
     * back.
     */
    override fun run() {
        val logger = logger

        if (!detached) {
            val decoder = decoder
            if (decoder != null && currentFrame != null) {
                // Get the constants of the gif
                val info = decoder.info
                val frameCount = info.frameCount

                // Plays every frame, then starts over while running stays true.
                do {
                    // For every frame
                    var frame = 0
                    while (frame < frameCount && running) {
                        // Update the frame index
                        val count = info.frameCount
                        if (count > 0) {
                            // Advances one frame and wraps at count, so index 4 of 5 frames goes
                            // to 0.
                            var nextFrame = (decoder.frameIndex + 1) % count

                            // Brings a negative remainder back into range, since Kotlin keeps the
                            // sign of the dividend.
                            if (nextFrame < 0)
                                nextFrame += count

                            // Set the current frame
                            decoder.frameIndex = nextFrame
                        }

                        // Decode frame to the bitmap
                        try {
                            val mCurrentFrame = currentFrame

                            when {
                                mCurrentFrame != null -> {
                                    decoder.drawFrame(mCurrentFrame)

                                    // invalidate must be called on the UI thread, so it is posted.
                                    post {
                                        invalidate()
                                    }
                                }
                            }
                        } catch (e: GifDecodeException) {
                            logger.error("Unable to decode gif", e)
                            // A decode failure ends the animation; the frame last drawn stays
                            // shown.
                            return
                        } catch (e: ArrayIndexOutOfBoundsException) {
                            logger.error("Unable to decode gif", e)
                            return
                        }

                        // Stop animation if the animator is stopped
                        when {
                            // Checked after drawing so a pause does not wait out another delay.
                            !running -> break
                        }

                        // Wait before decoding the next frame
                        try {
                            val index = decoder.frameIndex
                            val delay = when {
                                // Falls back to no delay when the index is outside the frame
                                // table.
                                count > 0 && index >= 0 && index < count ->
                                    info.frames[index].control
                                        .delay
                                else -> 0
                            }

                            Thread.sleep(delay.toLong())
                        } catch (e: InterruptedException) {
                            // Interrupt comes from setPaused, detach or setBytes and ends this
                            // thread at once, so a thread started after it animates alone.
                            return
                        }

                        // Count the shown frame
                        frame++
                    }
                    // Start over as long as the animation runs
                } while (running)
                return
            }
        }

        // Clear resources when detached or nothing is loaded
        post {
            clear()
        }
    }

    private fun clear() {
        // Clear the current frame
        currentFrame?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }

        currentFrame = null
        decoder = null
        animationThread = null
        // Reset so the view can animate again if it is attached later.
        detached = false
    }

    /**
     * Screen, view and window visibility all route here, so any hidden state pauses.
     */
    fun setPaused(paused: Boolean) {
        // If the gif was paused
        if (paused) {
            running = false

            // Stop the animation thread
            if (animationThread != null) {
                animationThread!!.interrupt()
                animationThread = null
            }
        }
        // If the gif was set to animate
        else {
            running = true

            // If there is a loaded gif
            if (decoder != null && animationThread == null) {
                val thread = Thread(this)
                thread.start()
                animationThread = thread
            }
        }
    }

    /**
     *
     * Set GIF resource
     *
     * @param bytes
     * the bytes of gif
     */
    fun setBytes(bytes: ByteArray) {
        val logger = logger
        // The thread animating the previous gif is stopped, so the new gif gets a thread of its own.
        animationThread?.interrupt()
        animationThread = null
        try {
            val parser: GifParser
            val metadata: GifMetadata
            try {
                parser = GifParser(bytes)
                metadata = parser.parseHeader()
            } catch (e: Exception) {
                throw GifDecodeException(e)
            }

            // Rejects an empty gif, which would leave the decoder with nothing to draw.
            if (metadata.frameCount <= 0) {
                throw GifDecodeException("Gif contained no frames")
            }

            val newDecoder = GifDecoder(parser, metadata)
            // The first frame is decoded here so the bitmap exists before the thread needs it.
            currentFrame = newDecoder.decodeFrame()

            post {
                setImageBitmap(currentFrame)
            }

            // Assigned last, so a failure earlier leaves no half-built decoder in place.
            decoder = newDecoder
        } catch (e: GifDecodeException) { // Set status to see that something went wrong
            // Clear the object
            decoder = null
            currentFrame = null

            logger.error("Unable to load gif bytes", e)
            return
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Clear the object
            decoder = null
            currentFrame = null

            logger.error("Unable to load gif bytes", e)
            return
        } catch (e: OutOfMemoryError) {
            decoder = null
            currentFrame = null

            logger.error("Unable to load gif bytes", e)
            return
        }

        // If the thread should run but not be dead
        if (running && animationThread == null) {
            val thread = Thread(this)
            thread.start()
            animationThread = thread
        }
    }

    /**
     * Get frame count from GIF
     *
     * @return the frame count that gif has
     */
    val frameCount: Int
        get() {
            // Zero when nothing is loaded.
            return decoder?.info?.frameCount ?: 0
        }
}
