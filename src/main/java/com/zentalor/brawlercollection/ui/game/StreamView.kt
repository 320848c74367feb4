/*
 * Runs a tap-timing game: items fall down a column as ImageViews animated on translationY, and a
 * tap on the circle view scores a hit when a falling item's center lies within the circle's
 * vertical span. A self-rescheduling Runnable drops one item per cycle until the game is paused.
 * Each live animator is kept in children and removed when it ends, whether it finished or was
 * cancelled. Outcomes go to onEventListener, so initialize must run before start.
 */
package com.zentalor.brawlercollection.ui.game

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp
import com.zentalor.brawlercollection.kotlin.random
import com.zentalor.brawlercollection.kotlin.second

class StreamView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object {
        private val TAG = StreamView::class.java.simpleName

        /**
         * Tags above any enemy index mark special drops; fire and bomb return them alongside
         * ordinary enemy indexes, which run from 0 to enemies.size - 1.
         */
        const val LUCKY_BOX_INDEX = 1000
        const val MEGA_LUCKY_BOX_INDEX = 1500
        const val HEALING_BOX_INDEX = 2000

        const val DYNAMITE_INDEX = 2500
        const val TROPHY_INDEX = 3000
        const val POWER_DRINK_INDEX = 3500
    }

    private val imageSize = 60.dp(context)
    /**
     * Holds the running animators of falling items; onAnimationEnd removes each one, so the list
     * shrinks during any cancel call.
     */
    private val children: MutableList<ObjectAnimator> = mutableListOf()

    private val zoomInFadeOut: Animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in_fade_out_fill_after)
    private val slideUp: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_miss)

    private val parentView: FrameLayout
    private val circleView: View
    private val hitView: View
    private val missView: View
    private val enemies = mutableListOf<Enemy>()

    private var difficulty = Difficulty.NORMAL
    var level = 0
    private var isRunning = false
    lateinit var onEventListener: OnEventListener

    init {
        // The view is inflated with attachToRoot false and added by addView at the end of init.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_steam_view, this, false)
        parentView = view.findViewById(R.id.parentFrameLayout)
        circleView = view.findViewById(R.id.circleImageView)
        circleView.setOnClickListener(this)
        circleView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    v.scaleX = 0.9f
                    v.scaleY = 0.9f
                }
                else -> {
                    v.scaleX = 1.0f
                    v.scaleY = 1.0f
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the press scaling.
            false
        }
        hitView = view.findViewById(R.id.boomImageView)
        missView = view.findViewById(R.id.missTextView)
        addView(view)
    }

    /**
     * Must be called before start, because restart later reads enemies[0].
     */
    fun initialize(difficulty: Difficulty, firstEnemy: Enemy, listener: OnEventListener) {
        level = 0
        this.difficulty = difficulty
        enemies.add(firstEnemy)
        onEventListener = listener
    }

    fun addEnemy(enemy: Enemy) {
        enemies.add(enemy)
    }

    override fun onClick(v: View?) {
        if (v == circleView) {
            val targetIndex = fire()
            if (targetIndex >= 0) {
                onEventListener.onHit(targetIndex)
            } else {
                onEventListener.onMiss()
            }
        }
    }

    /**
     * Each run drops one item and schedules the next, so drops continue until isRunning is
     * cleared; pause and restart remove a callback still queued, so one chain runs.
     */
    private val runnable = Runnable {
        if (isRunning) {
            drop()
            start()
        }
    }

    fun start() {
        isRunning = true
        val time = difficulty.interval.random()
        // The delay shrinks by 250 ms per level and never goes negative: a 2000 ms draw waits 1250
        // ms at level 3 and 0 ms at level 10.
        postDelayed(runnable, maxOf(time - level * 250, 0L))
    }

    fun pause() {
        isRunning = false
        removeCallbacks(runnable)
        for (child in children) {
            child.pause()
        }
    }

    /**
     * Resumes the animators that pause suspended, then restarts the drop chain; it does nothing if
     * the game is already running.
     */
    fun resume() {
        if (!isRunning) {
            isRunning = true
            for (child in children) {
                child.resume()
            }
            start()
        }
    }

    fun restart() {
        isRunning = false
        removeCallbacks(runnable)

        // Counts down because each cancel fires onAnimationEnd, which removes that animator from
        // children; counting up would skip entries.
        for (i in children.size - 1 downTo 0) {
            children[i].cancel()
        }

        // Throws if enemies is empty, so initialize must have run; only the first enemy survives
        // the reset.
        val enemy = enemies[0]
        enemies.clear()
        enemies.add(enemy)

        level = 0
        start()
    }

    private fun isHealing(): Boolean {
        return 0 == random(200)
    }

    private fun isLucky(): Boolean {
        return 0 == random(20)
    }

    private fun isMegaLucky(): Boolean {
        return 0 == random(100)
    }

    private fun isDynamite(): Boolean {
        return 0 == random(50)
    }

    private fun isTrophy(): Boolean {
        return 0 == random(300)
    }

    private fun isPowerDrink(): Boolean {
        return 0 == random(50)
    }

    private fun drop() {
        val imageView = ImageView(context)
        imageView.layoutParams = LayoutParams(imageSize, imageSize, Gravity.CENTER_HORIZONTAL)

        val time: Long
        // Checks run in order and the first match wins, so later kinds are tried only when every
        // earlier random call misses; an enemy drops when none match.
        when {
            isLucky() -> {
                imageView.tag = LUCKY_BOX_INDEX
                imageView.setImageResource(R.drawable.music_icon_16)
                time = 5.second()
            }
            isMegaLucky() -> {
                imageView.tag = MEGA_LUCKY_BOX_INDEX
                imageView.setImageResource(R.drawable.music_icon_17)
                time = 5.second()
            }
            isHealing() -> {
                imageView.tag = HEALING_BOX_INDEX
                imageView.setImageResource(R.drawable.healing)
                time = 8.second()
            }
            isDynamite() -> {
                imageView.tag = DYNAMITE_INDEX
                imageView.setImageResource(R.drawable.attack_dynamike)
                time = 6.second()
            }
            isPowerDrink() -> {
                imageView.tag = POWER_DRINK_INDEX
                imageView.setImageResource(R.drawable.power_point)
                time = 5.second()
            }
            else -> {
                val n = random(enemies.size)
                val enemy = enemies[n]
                // The tag is the enemy's index, which fire and bomb hand back to the caller.
                imageView.tag = n
                imageView.setImageResource(enemy.image)
                // Items fall faster as level rises, losing 0.2.second() per level from the enemy's
                // speed.
                time = enemy.speed - level * 0.2.second()
            }
        }

        // Index 0 puts the item first in parentView's drawing order, beneath its existing
        // children.
        parentView.addView(imageView, 0)

        // Animates from above the top to parentView's bottom edge over time milliseconds.
        val objectAnimator = ObjectAnimator.ofFloat(imageView, "translationY", -1f * imageView.height, parentView.height.toFloat())
        objectAnimator.duration = time
        objectAnimator.interpolator = LinearInterpolator()
        objectAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // onAnimationEnd also fires on cancel, and a cancelled item stops above the
                // bottom, so only items that fell all the way count as lost; healing and lucky
                // boxes never do.
                if (imageView.y >= parentView.height) {
                    val target = imageView.tag as Int

                    if (!(target == HEALING_BOX_INDEX || target == LUCKY_BOX_INDEX)) {
                        onEventListener.onLost()
                    }
                }
                parentView.removeView(imageView)
                children.remove(objectAnimator)
            }
        })
        children.add(objectAnimator)
        objectAnimator.start()
    }

    /**
     * Returns the tag of the first animator in children whose item center lies inside the circle,
     * or -1 on a miss.
     */
    private fun fire(): Int {
        Log.i(TAG, "Circle'Y is ${circleView.y} ~ ${circleView.y + circleView.height}")
        val visibleRange = circleView.y..(circleView.y + circleView.height)

        for (child in children) {
            val animatedValue = child.animatedValue as Float
            // animatedValue is the item's translationY, its top edge. With the circle spanning 800
            // to 920 and an imageSize of 180, a value of 700 puts the center at 790 (a miss) and
            // 720 puts it at 810 (a hit).
            if (visibleRange.contains(animatedValue + imageSize * 0.5f)) { // the center of image
                Log.i(TAG, "Hit!")
                val childView = child.target as View
                // cancel removes this animator from children through onAnimationEnd, so the loop
                // must return right after it.
                child.cancel()
                hitView.visibility = View.VISIBLE
                hitView.startAnimation(zoomInFadeOut)
                return childView.tag as Int
            }
        }

        Log.i(TAG, "Miss!")
        missView.visibility = View.VISIBLE
        missView.startAnimation(slideUp)
        return -1
    }

    /**
     * Cancels every falling item and returns their tags, newest first; it iterates downward for
     * the same removal reason as restart.
     */
    fun bomb(): List<Int> {
        val indexes = mutableListOf<Int>()
        for (i in children.size - 1 downTo 0) {
            val childView = children[i].target as View
            children[i].cancel()
            indexes.add(childView.tag as Int)
        }
        return indexes
    }

    interface OnEventListener {
        fun onHit(target: Int)
        fun onMiss()
        fun onLost()
    }
}
