package com.raltevo.keyboardUpd.conceptual.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows a bitmap fitted into the view with a crop frame that can be moved (drag inside it) and
 * resized (drag a corner). The frame is kept in bitmap pixels, so it is known before layout; view
 * coordinates are used only for drawing and touch.
 */
class CropImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var bitmap: Bitmap? = null
    private val frame = RectF()

    private val density = resources.displayMetrics.density
    /**
     * Corner hit zone of 24dp on each side of a corner, for example 72px at density 3.
     */
    private val touchRadius = 24 * density
    /**
     * Smallest frame side on screen; dragFrame converts it to bitmap pixels.
     */
    private val minFrameViewSize = 48 * density

    /**
     * About 53% black (136 of 255), laid over the image outside the frame.
     */
    private val dimPaint = Paint().apply { color = Color.argb(136, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    // Bitmap-to-view mapping, recomputed from the current size whenever it is needed.
    private var scale = 1f
    private var offsetX = 0f
    private var offsetY = 0f

    // Touch state: which frame edges follow the finger (all four when moving the whole frame).
    private var dragLeft = false
    private var dragTop = false
    private var dragRight = false
    private var dragBottom = false
    private var lastX = 0f
    private var lastY = 0f

    fun setImageBitmapForCrop(bitmap: Bitmap?) {
        this.bitmap = bitmap
        // A new bitmap can have another size, so the old frame could lie outside it.
        resetFrame()
        invalidate()
    }

    /** Turns the image 90° clockwise; its width and height swap, so the frame starts over. */
    fun rotateImage() {
        val source = bitmap ?: return
        val matrix = Matrix().apply { postRotate(90f) }
        // The rotated copy, smoothed by filter=true, replaces the shown bitmap; the caller's
        // bitmap is left as it is.
        bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        resetFrame()
        invalidate()
    }

    /** The framed part of the (rotated) image in its own pixels, or null when there is no image. */
    fun getCroppedImage(): Bitmap? {
        val source = bitmap ?: return null
        // The frame lies inside the image, so its rounded edges do too.
        val left = frame.left.roundToInt()
        val top = frame.top.roundToInt()
        // For example, a 300x100 image with the default frame 30..270 by 10..90 gives a 240x80
        // bitmap.
        return Bitmap.createBitmap(
            source, left, top, frame.right.roundToInt() - left, frame.bottom.roundToInt() - top
        )
    }

    /** Default frame: the central 80% of the image. */
    private fun resetFrame() {
        val b = bitmap
        // With no image the frame is empty, and nothing is drawn or dragged.
        if (b == null) frame.setEmpty()
        else frame.set(b.width * 0.1f, b.height * 0.1f, b.width * 0.9f, b.height * 0.9f)
    }

    private fun updateMapping(b: Bitmap) {
        // Fits the whole image and keeps its aspect. A 1000x500 bitmap in a 500x500 view gives
        // scale 0.5, offsetX 0 and offsetY 125.
        scale = min(width.toFloat() / b.width, height.toFloat() / b.height)
        offsetX = (width - b.width * scale) / 2
        offsetY = (height - b.height * scale) / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = bitmap ?: return
        // Recomputed on every draw, so a change of view size needs no separate hook.
        updateMapping(b)
        val image = RectF(offsetX, offsetY, offsetX + b.width * scale, offsetY + b.height * scale)
        canvas.drawBitmap(b, null, image, null)
        val f = RectF(
            offsetX + frame.left * scale, offsetY + frame.top * scale,
            offsetX + frame.right * scale, offsetY + frame.bottom * scale
        )
        // Dim the image outside the frame, then outline the frame and mark its corners.
        canvas.drawRect(image.left, image.top, image.right, f.top, dimPaint)
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, dimPaint)
        canvas.drawRect(image.left, f.top, f.left, f.bottom, dimPaint)
        canvas.drawRect(f.right, f.top, image.right, f.bottom, dimPaint)
        canvas.drawRect(f, framePaint)
        // Draws four handles, one per corner.
        for (x in floatArrayOf(f.left, f.right)) for (y in floatArrayOf(f.top, f.bottom)) {
            canvas.drawCircle(x, y, 6 * density, handlePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false with no image lets the touch reach the views behind.
        val b = bitmap ?: return false
        updateMapping(b)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val left = offsetX + frame.left * scale
                val top = offsetY + frame.top * scale
                val right = offsetX + frame.right * scale
                val bottom = offsetY + frame.bottom * scale
                // Distance is checked per axis, so each corner's hit zone is a square with sides
                // of 2 * touchRadius.
                val nearLeft = abs(event.x - left) < touchRadius
                val nearRight = abs(event.x - right) < touchRadius
                val nearTop = abs(event.y - top) < touchRadius
                val nearBottom = abs(event.y - bottom) < touchRadius
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    // A corner: resize by moving its two edges.
                    dragLeft = nearLeft; dragRight = !nearLeft
                    dragTop = nearTop; dragBottom = !nearTop
                } else if (event.x in left..right && event.y in top..bottom) {
                    dragLeft = true; dragRight = true; dragTop = true; dragBottom = true
                } else {
                    // A DOWN that is not consumed means no MOVE events follow for this gesture.
                    return false
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Dividing by scale turns screen pixels into bitmap pixels: a 30px drag at scale
                // 0.5 moves 60 bitmap pixels.
                dragFrame((event.x - lastX) / scale, (event.y - lastY) / scale, b)
                lastX = event.x
                lastY = event.y
                invalidate()
            }
        }
        // UP and CANCEL are consumed but change nothing; the drag flags are set again on the next
        // DOWN.
        return true
    }

    /** Applies a finger movement (in bitmap pixels) to the dragged edges, inside the image. */
    private fun dragFrame(dx: Float, dy: Float, b: Bitmap) {
        // At least 48dp (and a whole pixel) on screen, but never more than the frame already is.
        val minSize = min(max(minFrameViewSize / scale, 1f), min(frame.width(), frame.height()))
        if (dragLeft && dragRight && dragTop && dragBottom) {
            // Clamping dx and dy keeps the whole frame inside the image while it moves, and its
            // size stays the same.
            frame.offset(
                dx.coerceIn(-frame.left, b.width - frame.right),
                dy.coerceIn(-frame.top, b.height - frame.bottom)
            )
            return
        }
        // Each edge is clamped against the opposite one. At density 3 and scale 0.5, minSize is
        // 144 / 0.5 = 288 bitmap pixels, capped at the frame's current smaller side.
        if (dragLeft) frame.left = (frame.left + dx).coerceIn(0f, frame.right - minSize)
        if (dragRight) {
            frame.right = (frame.right + dx).coerceIn(frame.left + minSize, b.width.toFloat())
        }
        if (dragTop) frame.top = (frame.top + dy).coerceIn(0f, frame.bottom - minSize)
        if (dragBottom) {
            frame.bottom = (frame.bottom + dy).coerceIn(frame.top + minSize, b.height.toFloat())
        }
    }
}
