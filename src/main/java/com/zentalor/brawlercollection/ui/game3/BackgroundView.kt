/*
 * Paints a scrolling black tunnel, one Tunnel per 10-pixel column. After start(), the handler
 * calls updateTunnel every 100 ms, which drops the leftmost column and appends columns until there
 * are measuredWidth of them; invalidate() then makes onDraw repaint the list. The list and
 * initCount persist across ticks.
 */
package com.zentalor.brawlercollection.ui.game3

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.zentalor.brawlercollection.kotlin.dp

class BackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = dp(2, context).toFloat()
        color = Color.BLACK
        style = Paint.Style.FILL
    }

    companion object {
        private val TAG = BackgroundView::class.java.simpleName
        /**
         * A new column's center moves by one of these steps, chosen at random.
         */
        private val dice = listOf(-3, 0, 3)
    }

    private val tunnelList: MutableList<Tunnel> = mutableListOf()
    private data class Tunnel(val center: Int, val size: Int)

    /**
     * Counts down across all calls, not per call, so the first 200 columns ever made sit at half
     * the height with a size of half the height.
     */
    private var initCount = 200

    // Advances the tunnel and redraws every 100 ms
    private val updateHandler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            updateTunnel(false)
            invalidate()
            sendEmptyMessageDelayed(0, 100)
        }
    }
    init {
        // A FrameLayout skips onDraw by default, and this turns drawing on.
        setWillNotDraw(false)
    }

    private fun updateTunnel(isSizeChange: Boolean) {
        Log.i(TAG, "updateTunnel")
        if (tunnelList.isNotEmpty())
            tunnelList.removeAt(0)
        // Nothing is added while measuredWidth is still 0. With height 1000, early columns are
        // center 500 and size 500, and later centers walk to 497, 500 or 503 from the last one.
        while (tunnelList.size < measuredWidth) {
            Log.i(TAG, "init start")
            if (initCount > 0) {
                tunnelList.add(Tunnel(measuredHeight.div(2), measuredHeight.div(2)))
                initCount--
            } else {
                val lastTunnel = tunnelList.lastOrNull()
                val lastCenter = lastTunnel?.center ?: measuredHeight.div(2)
                val lastSize = lastTunnel?.size ?: measuredHeight.div(2)
                val centerStep = dice.random()
                // The handler passes false, so size never changes on that path.
                val sizeStep = if (isSizeChange && centerStep == 0) dice.random() else 0
                tunnelList.add(Tunnel(lastCenter + centerStep, lastSize + sizeStep))
            }
            Log.i(TAG, "init end : ${tunnelList.size}")
        }

    }
    fun start() {
        updateHandler.sendEmptyMessageDelayed(0, 100)
    }

    override fun onDetachedFromWindow() {
        // The tunnel stops with the screen that shows it.
        updateHandler.removeMessages(0)
        super.onDetachedFromWindow()
    }
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        tunnelList.forEachIndexed { index, tunnel ->
            val width = 10.0f
            val x = index * width
            // A column with center 500 and size 500 gives y1 250 and y2 750.
            val y1 = tunnel.center - (tunnel.size / 2.0f)
            val y2 = y1 + tunnel.size
            canvas?.drawLine(x, y1, x, y2, paint)
            canvas?.drawRect(
                x, y1, x + width, y2,
                paint
            )

            Log.i(TAG, "onDraw : ${x}, ${y1}, ${x}, ${y2}")
        }
    }
}
