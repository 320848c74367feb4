/*
 * Draws a circular progress gauge over an image: the whole part of percentage becomes an "xN"
 * badge and the fractional part becomes a green arc. Setting percentage clamps it, updates isFull
 * (which swaps between the base and full images) and invalidates, so onDraw repaints.
 */
package com.zentalor.brawlercollection.ui.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zentalor.brawlercollection.kotlin.dp
import kotlin.math.min

class PowerGageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var fullImageResource: Int? = null
    private var baseImageResource: Int? = null

    /** Fill level of the gauge, up to maxPercentage; 1 or more counts as full */
    var percentage: Float = 0f
        set(value) {
            // The clamp uses the current maxPercentage, so set maxPercentage first; with a max of
            // 1, assigning 2.5 stores 1.
            field = min(maxPercentage, value)
            isFull = field >= 1f
            invalidate()
        }

    var maxPercentage = 1f

    /**
     * The base image shows at once; the full image is used only when isFull is next assigned true.
     */
    fun setImageResources(base: Int, full: Int) {
        setImageResource(base)
        baseImageResource = base
        fullImageResource = full
    }

    var isFull: Boolean = false
        set(value) {
            field = value
            if (value) {
                fullImageResource?.let {
                    setImageResource(it)
                }
            } else {
                baseImageResource?.let {
                    setImageResource(it)
                }
            }
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 4.dp(context).toFloat()
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1.dp(context).toFloat()
        style = Paint.Style.STROKE
        textSize = 16.dp(context).toFloat()
        textAlign = Paint.Align.CENTER
        color = Color.WHITE
    }
    private val textOffset = 5.dp(context)

    private val rectF = RectF(0f, 0f, 0f, 0f)

    /**
     * Lazy, so the center comes from the measured size at the first draw and is kept from then on.
     */
    private val centerX: Float by lazy { measuredWidth * 0.5f }
    private val centerY: Float by lazy { measuredHeight * 0.5f }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // Subtracting the padding and stroke width from half the shorter side keeps the stroke
            // inside the view.
            val radius = min(centerX, centerY).minus(paddingStart).minus(paint.strokeWidth)

            rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)

            // Example with a max of 3 and percentage 2.25: value 2 gives an "x2" badge and
            // arcValue 0.25 a 90 degree arc; at exactly 1.0 the arc is empty.
            val value = percentage.toInt()
            val arcValue = percentage % 1
            paint.color = Color.GREEN
            paint.style = Paint.Style.STROKE
            if (percentage == maxPercentage) {
                it.drawCircle(centerX, centerY, radius, paint)
            } else {
                // The arc starts at 270 degrees, the top, and sweeps clockwise.
                it.drawArc(rectF, 270f, arcValue * 360, false, paint)
            }

            if (maxPercentage > 1 && value > 0) {
                paint.color = Color.BLACK
                paint.style = Paint.Style.FILL
                it.drawCircle(centerX, centerY, textPaint.textSize, paint)
                // textPaint strokes the text, so it is drawn outlined; textOffset lowers the
                // baseline so the text sits near the middle of the black disc.
                it.drawText("x$value", centerX, centerY + textOffset, textPaint)
            }
        }
    }
}
