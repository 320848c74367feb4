/*
 * Draws a touch joystick and turns drags into movement offsets. ACTION_DOWN anchors both the ring
 * center and the knob target at the finger; ACTION_MOVE moves the target and starts a 40ms tick
 * loop on the main looper that reports target minus center to onMoveListener. ACTION_UP or
 * ACTION_CANCEL snaps the target back to center and ends the loop after one last tick. onDraw
 * paints the ring at center and the knob at target.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.util.BitmapHelper

class JoystickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = JoystickView::class.java.simpleName
        /**
         * Delay in milliseconds between ticks while active, about 25 reports per second.
         */
        private const val UPDATE_TIME = 40L
    }

    interface OnMoveListener {
        fun onMove(dx: Float, dy: Float)
    }

    var onMoveListener: OnMoveListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius: Float = 60.dp(context).toFloat()
    private val dp30: Float = 30.dp(context).toFloat()
    private val dp80: Float = 80.dp(context).toFloat()

    /**
     * Both start at (80dp, 80dp), so before the first touch the knob sits inside the ring.
     */
    private val center = PointF(dp80, dp80)
    private val target = PointF(dp80, dp80)

    /**
     * Each tick redraws, reports the knob offset from center, then drags the center along so it
     * trails the target by at most dp30 on each axis. A 50dp pull right leaves center 30dp
     * behind and the listener keeps getting 30dp offsets.
     */
    private val updateHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            invalidate()

            val dirX = target.x - center.x
            val dirY = target.y - center.y

            onMoveListener?.onMove(dirX, dirY)

            // update center
            if (dirX > dp30) center.x = target.x - dp30
            else if (-dirX > dp30) center.x = target.x + dp30

            if (dirY > dp30) center.y = target.y - dp30
            else if (-dirY > dp30) center.y = target.y + dp30

            // After release this is false, so the tick sent by setActive(false) reports (0, 0)
            // once, because target equals center, and schedules nothing more.
            if (active) {
                sendEmptyMessageDelayed(0, UPDATE_TIME)
            }
        }
    }

    private var active = false

    private fun setActive(value: Boolean) {
        if (active != value) {
            // A tick still queued from before is dropped, so only one chain runs.
            updateHandler.removeMessages(0)
            updateHandler.sendEmptyMessage(0)
        }
        active = value
    }

    init {
        paint.color = context.getColor(R.color.joystick_blue)
        paint.strokeWidth = 5.dp(context).toFloat()
        paint.style = Paint.Style.STROKE
    }

    override fun performClick(): Boolean {
        Log.d(TAG, "performClick")
        return super.performClick()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                SoundManager.playSound(R.raw.menu_click_05)
                // The offset starts at zero; the tick loop does not start until the first
                // ACTION_MOVE.
                center.set(event.x, event.y)
                target.set(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                target.set(event.x, event.y)
                setActive(true)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                target.set(center.x, center.y)
                setActive(false)
                performClick()
            }
        }
        // Returning true keeps this view receiving the rest of the gesture, including events that
        // match no branch.
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            canvas.drawCircle(center.x, center.y, radius, paint)
            // The knob's top-left corner is placed dp30, half of radius, up and left of target.
            canvas.drawBitmap(
                BitmapHelper.getBitmap(context, R.drawable.joystick, radius, radius),
                target.x - dp30, target.y - dp30, paint)
        }
    }
}
