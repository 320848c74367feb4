/*
 * Tracks a movable, resizable image box whose two handles and optional ImageView follow its
 * bounds; offset moves all of them together, while scaleTo drags the bottom-right corner, refuses
 * sizes under the minimum and resizes the view through its layout params.
 */
package com.zentalor.brawlercollection.ui.camera

import android.content.Context
import android.graphics.RectF
import android.widget.ImageView
import com.zentalor.brawlercollection.kotlin.dp

class ImageRect(
    context: Context,
    left: Float = 0F,
    top: Float = 0F,
    right: Float = 100.dp(context).toFloat(),
    bottom: Float = 150.dp(context).toFloat()
) : RectF(left, top, right, bottom) {
    private val minSize: Float = 100.dp(context).toFloat()

    // Handles are placed from the bounds passed to the constructor.
    val scaleHandle: RectF by lazy {
        val size = 24.dp(context)
        RectF(
            right - size,
            bottom - size,
            right + size,
            bottom + size
        )
    }

    /**
     * A 32dp square sitting just inside the top-right corner.
     */
    val removeHandle: RectF by lazy {
        val size = 32.dp(context)
        RectF(
            right - size,
            top,
            right,
            size + top
        )
    }

    var imageView: ImageView? = null
    var isActive = false

    override fun offset(dx: Float, dy: Float) {
        super.offset(dx, dy)
        scaleHandle.offset(dx, dy)
        removeHandle.offset(dx, dy)
        imageView?.x = this.left
        imageView?.y = this.top
    }

    fun scaleTo(x: Float, y: Float): Boolean {
        // Size is measured from left/top, so with left at 0 and a 100dp minimum, x at 80dp is
        // refused and nothing changes.
        if (x - left < minSize || y - top < minSize) return false
        val dx = x - this.right
        val dy = y - this.bottom
        this.right = x
        this.bottom = y
        scaleHandle.offset(dx, dy)
        // Only dx applies, because this handle stays on the top edge.
        removeHandle.offset(dx, 0f)
        val params = imageView?.layoutParams
        params?.width = width().toInt()
        params?.height = height().toInt()
        if (params != null) {
            imageView?.layoutParams = params
        }
        return true
    }
}
