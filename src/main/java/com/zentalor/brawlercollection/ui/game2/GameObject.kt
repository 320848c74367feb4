/*
 * Base for moving sprites: each starts at the bottom edge at a random x with a size-by-size
 * bitmap, and move() shifts it by (dx, dy). Subclass init blocks run after these defaults and
 * overwrite them.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import com.zentalor.brawlercollection.kotlin.dp
import com.zentalor.brawlercollection.kotlin.random
import com.zentalor.brawlercollection.util.BitmapHelper

open class GameObject(context: Context, image: Int, val size: Float) {

    protected val parentWidth = context.resources.displayMetrics.widthPixels
    protected val parentHeight = context.resources.displayMetrics.heightPixels

    val position = PointF(random(parentWidth - size.toInt()).toFloat(), parentHeight.toFloat())

    val bitmap: Bitmap = BitmapHelper.getBitmap(context, image, size, size, 90f)

    var dy = -4.dp(context).toFloat()
    /**
     * Objects spawned in the right half drift left, and those in the left half drift right.
     */
    var dx = if (position.x > parentWidth * 0.5f) -random(5).toFloat() else random(5).toFloat()

    fun setPosition(point: PointF) {
        position.x = point.x
        position.y = point.y
    }

    open fun move() {
        position.offset(dx, dy)
    }

    val isAvailable get() = position.y > 0 || position.x < 0 || position.x > parentWidth

    /**
     * Recycles the bitmap, so the object must not be drawn afterwards.
     */
    fun release() {
        bitmap.recycle()
    }
}
