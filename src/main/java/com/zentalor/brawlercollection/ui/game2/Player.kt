/*
 * Base view for the player sprite, built from PlayerInfo. The joystick's onMove steps the view
 * toward the stick direction, at most speed pixels per tick and inside the parent's bounds, unless
 * isHold is set. power (1..4) selects the attack bitmap and stats from per-power lists; the life
 * setter plays sounds, swaps to the damaged image and reports to onEventListener.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Log
import android.util.Range
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.util.BitmapHelper
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

abstract class Player(context: Context, private val playerInfo: PlayerInfo) : AppCompatImageView(context), JoystickView.OnMoveListener {
    companion object {
        private val TAG = Player::class.java.simpleName
        private const val MAX_POWER = 4
    }

    interface OnEventListener {
        fun onDied()
        fun onLifeChanged(life: Int)
        fun onSpecial(x: Float, y: Float)
    }

    var isHold = false
    var isReset = false

    var onEventListener: OnEventListener? = null

    private val paddingHit = 15.dp(context)

    private val diedSound = playerInfo.diedSound
    private val resourceId = playerInfo.resourceId
    private val damagedResourceId = playerInfo.damagedResourceId

    private val speed = playerInfo.speed

    val maxLife = playerInfo.maxLife
    val size = playerInfo.size
    val hitPadding = playerInfo.hitPadding
    val attackSpeed = playerInfo.attackSpeed

    private val attackWidth = playerInfo.attackWidth
    private val attackBitmaps: List<Bitmap> by lazy {
        playerInfo.attackResources.map {
            BitmapHelper.getBitmap(context, it, attackWidth, attackHeight, playerInfo.attackRotation)
        }
    }
    /**
     * Every per-power list is indexed by power - 1, so each needs at least MAX_POWER entries.
     */
    val attackBitmap get() = attackBitmaps[power - 1]
    val attackHeight = playerInfo.attackHeight
    val attackSound = playerInfo.attackSound

    var power = 1
        set(value) {
            if (field < value) {
                SoundManager.playSound(R.raw.supercell_jingle)
            }
            // Clamped to 1..MAX_POWER: assigning 7 stores 4, and assigning 0 stores 1. The jingle
            // plays on any raise, even one beyond the cap.
            field = min(max(value, 1), MAX_POWER)
        }
    val isPowerFull get() = power == MAX_POWER
    val damage get() = playerInfo.powers[power - 1]
    val hitCounter get() = playerInfo.hitCounter[power - 1]
    val reload get() = playerInfo.reloads[power - 1]

    var life = playerInfo.maxLife
        set(value) {
            if (field > value) {
                SoundManager.playSound(R.raw.crow_dryfire_01)
                setImageResource(damagedResourceId)
                handler?.postDelayed({
                    setImageResource(resourceId)
                }, 500)
            }
            if (field < value && !isReset) {
                SoundManager.playSound(R.raw.get_energy_drink)
            }
            // Capped at maxLife but not below; a drop to -1 is stored, yet onLifeChanged is
            // skipped.
            field = min(value, maxLife)
            if (field >= 0) {
                onEventListener?.onLifeChanged(field)
            }
            // Compares the assigned value, so onDied fires only when life is set to exactly 0.
            if (value == 0) {
                SoundManager.playSound(diedSound)
                onEventListener?.onDied()
            }
        }
    val isLifeFull get() = life == maxLife

    /**
     * Read on the first onMove and then cached, so the parent must be a View and already measured
     * by then.
     */
    private val rangeX by lazy {
        val parentView = parent as View
        Range(0f, parentView.measuredWidth.toFloat() - size)
    }
    private val rangeY by lazy {
        val parentView = parent as View
        Range(0f, parentView.measuredHeight.toFloat() - size)
    }

    private val innerRectF = RectF()
    val rect: RectF
        get() {
            // Reuses one RectF across calls and trims paddingHit from the top and bottom to form
            // the hit box.
            innerRectF.set(x, y + paddingHit, x + size, y + size - paddingHit)
            return innerRectF
        }

    init {
        setImageResource(playerInfo.resourceId)
        scaleType = ImageView.ScaleType.FIT_CENTER
        layoutParams = FrameLayout.LayoutParams(size, size)
        rotation = playerInfo.rotation
    }

    override fun onMove(dx: Float, dy: Float) {
        if (isHold) return

        // With speed 10 and offset (30, 40): distance 50, multiple 5, step (6, 8). Offsets of
        // length speed or less cause no move, and each axis is applied only if it stays in range.
        val distance = sqrt((dx * dx + dy * dy).toDouble())
        if (distance > speed) {
            val multiple = (distance / speed)
            val newX = x + (dx / multiple).toInt()
            val newY = y + (dy / multiple).toInt()
            if (rangeX.contains(newX)) {
                x = newX
            }
            if (rangeY.contains(newY)) {
                y = newY
            }
            Log.i(TAG, "new position = ($x, $y)")
        }
    }

    fun reset() {
        power = 1
        // isReset silences the healing sound during the refill; lowering power plays no jingle.
        isReset = true
        life = maxLife
        isReset = false
    }
}
