/*
 * Lets the user place up to six sticker images, then move, resize and delete them by touch. Each
 * ImageRect pairs a rectangle with an ImageView child, and onDraw frames only the active ones with
 * a scale circle and a close icon. A touch goes to getTarget to pick a sticker, then to the remove
 * handle, scale handle and body handlers in that order; the first handler to claim it ends the
 * chain. isRemoving, isScaling and the last drag point persist across one gesture.
 */
package com.zentalor.brawlercollection.ui.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp
import com.zentalor.brawlercollection.manager.SoundManager

class ImageHolderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        private val TAG = ImageHolderView::class.java.simpleName
    }

    private val imageRectList: MutableList<ImageRect>
    private val paint: Paint
    private var isRemoving: Boolean = false
    private var isScaling: Boolean = false
    private val closeButton: Drawable?
    private var oldX: Float? = null
    private var oldY: Float? = null

    init {
        // ViewGroups skip onDraw by default; without this, no frames or handles would be painted.
        setWillNotDraw(false)
        imageRectList = mutableListOf()
        closeButton = context.getDrawable(R.drawable.ic_close)
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 2.dp(context).toFloat()
            color = Color.WHITE
            style = Paint.Style.STROKE
        }
    }

    fun addImage(resourceId: Int): Boolean {
        // With six stickers, nothing is added. Other stickers are deactivated so only the new one
        // shows its frame.
        if (imageRectList.size >= 6) {
            return false
        }
        for (imageRect in imageRectList) {
            imageRect.isActive = false
        }
        imageRectList.add(
            ImageRect(context).apply {
                imageView = ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageResource(resourceId)
                    layoutParams = LayoutParams(width().toInt(), height().toInt())
                }.also { addView(it) }
                isActive = true
            }
        )
        return true
    }

    /**
     * Each bitmap matches its ImageView's current size, so the views must already be laid out,
     * since createBitmap rejects zero sizes. A sticker without an ImageView yields null.
     */
    fun getImages(): List<Pair<Bitmap?, RectF>> = imageRectList.map { rect ->
        rect.imageView?.run {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
                draw(Canvas(bitmap))
            }
        } to rect
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas ?: return

        for (imageRect in imageRectList) {
            if (!imageRect.isActive) {
                continue
            }
            canvas.drawRect(imageRect, paint)
            canvas.drawCircle(imageRect.right, imageRect.bottom, imageRect.scaleHandle.width() / 5, paint)
            // One close drawable serves all stickers, so its bounds are reset to each remove
            // handle, rounded outward to whole pixels, before drawing.
            closeButton?.run {
                bounds = imageRect.removeHandle.run {
                    Rect().also { roundOut(it) }
                }
            }
            closeButton?.draw(canvas)
        }
    }

    /**
     * A hit on the active sticker's body or scale handle returns it at once. Stickers not hit are
     * deactivated; otherwise the last hit becomes active. Example: A and then B overlap the touch
     * and neither is active, so B is activated.
     */
    private fun getTarget(event: MotionEvent): ImageRect? {
        var fallback: ImageRect? = null
        for (imageRect in imageRectList) {
            if (imageRect.contains(event.x, event.y) || imageRect.scaleHandle.contains(event.x, event.y)) {
                if (imageRect.isActive) {
                    return imageRect
                }
                fallback = imageRect
            } else {
                imageRect.isActive = false
            }
        }
        return fallback?.also { it.isActive = true }
    }

    /**
     * Returns false when no sticker is hit, so a DOWN there leaves the gesture unclaimed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean = event?.let(::getTarget)?.run {
        onRemoveHandleTouchEvent(this, event)
                || onScaleHandleTouchEvent(this, event)
                || onImageTouchEvent(this, event)
    } ?: false

    private fun onRemoveHandleTouchEvent(imageRect: ImageRect, event: MotionEvent): Boolean {
        if (!imageRect.removeHandle.contains(event.x, event.y)) {
            return false
        }
        // Deletion needs isRemoving from an earlier DOWN plus an UP inside the handle.
        // onImageTouchEvent clears the flag, so crossing the body cancels it.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isRemoving = true
            }
            MotionEvent.ACTION_UP -> {
                when (isRemoving) {
                    true -> {
                        imageRectList.remove(imageRect)
                        isRemoving = false
                        removeView(imageRect.imageView)
                    }
                    false -> {
                    }
                }
                performClick()
            }
        }
        Log.d(TAG, "onRemove true")
        return true
    }

    private fun onScaleHandleTouchEvent(imageRect: ImageRect, event: MotionEvent): Boolean {
        if (!imageRect.scaleHandle.contains(event.x, event.y)) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isScaling = true
            }
            MotionEvent.ACTION_UP -> {
                isScaling = false
                performClick()
            }
            MotionEvent.ACTION_MOVE -> {
                // Resizes only after a DOWN on the scale handle, redrawing only when scaleTo
                // returns true.
                when (isScaling && imageRect.scaleTo(event.x, event.y)) {
                    true -> invalidate()
                    false -> {
                    }
                }
            }
        }
        Log.d(TAG, "onScale true")
        return true
    }

    private fun onImageTouchEvent(imageRect: ImageRect, event: MotionEvent): Boolean {
        isScaling = false
        isRemoving = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                oldX = event.x
                oldY = event.y
            }
            MotionEvent.ACTION_UP -> {
                oldX = null
                oldY = null
                performClick()
            }
            MotionEvent.ACTION_MOVE -> {
                when {
                    // Without a stored start point, a MOVE does not drag and only calls
                    // performClick.
                    oldX == null || oldY == null -> {
                        performClick()
                    }
                    else -> {
                        // A DOWN at (100,100) then a MOVE at (110,95) offsets by (10,-5) and makes
                        // (110,95) the next start.
                        imageRect.offset(event.x - oldX!!, event.y - oldY!!)
                        oldX = event.x
                        oldY = event.y
                        invalidate()
                    }
                }
            }
        }
        Log.d(TAG, "onImage true")
        return true
    }

    /**
     * Plays the menu click sound before the normal click handling.
     */
    override fun performClick(): Boolean {
        Log.i(TAG, "performClick")
        SoundManager.playSound(R.raw.menu_click_05)
        return super.performClick()
    }

    /**
     * Removes all children and sticker references, leaving an empty holder.
     */
    fun release() {
        removeAllViews()
        imageRectList.forEach { imageRect ->
            imageRect.imageView = null
        }
        imageRectList.clear()
    }
}
