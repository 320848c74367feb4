/*
 * Runs a vertical shooter game on a canvas: a main-thread handler ticks every UPDATE_TIME ms,
 * moving player shots and game objects, spawning enemies and enemy missiles, and resolving hits,
 * laser sweeps and player collisions before redrawing. The fires, objects and booms lists are
 * shared by the tick steps and by onDraw, and all of them run on the main looper. addPlayer must
 * be called before start, onFire or onSpecial, because the player is lateinit. Scores, level
 * changes and the boss's arrival are reported through onEventListener, and level drives enemy
 * type, missile frequency and the boss.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp
import com.zentalor.brawlercollection.kotlin.getResourceId
import com.zentalor.brawlercollection.kotlin.random
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.util.BitmapHelper

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlaygroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = PlaygroundView::class.java.simpleName
        /**
         * Frames to wait before the first enemy of a new level; at 40 ms per tick, 350 frames is
         * about 14 seconds.
         */
        private const val NEXT_LEVEL_DELAY = 350
        /**
         * Tick period in milliseconds, about 25 ticks per second.
         */
        private const val UPDATE_TIME = 40L
    }

    private val padding10 = 10.dp(context).toFloat()
    private val enemySize = 70.dp(context).toFloat()
    private val bossSize = 160.dp(context).toFloat()

    private lateinit var player: Player
    var onEventListener: OnEventListener? = null

    private val fires = mutableListOf<Fire>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2.dp(context).toFloat()
        color = Color.RED
        style = Paint.Style.STROKE
    }
    private val objects = mutableListOf<GameObject>()
    private val boomBitmap = BitmapHelper.getBitmap(context, R.drawable.boom, enemySize, enemySize, 90f)
    /**
     * Lazy because its size comes from player.attackHeight, which exists only after addPlayer.
     */
    private val boomSmallBitmap by lazy { BitmapHelper.getBitmap(context, R.drawable.boom_1, player.attackHeight, player.attackHeight) }
    private val boomBigBitmap = BitmapHelper.getBitmap(context, R.drawable.boom_2, bossSize, bossSize)
    private val booms = mutableListOf<Boom>()

    // Spawns the boss and the pickups once a given number of enemies has appeared
    private var enemyCount = 0
        set(value) {
            field = value
            if (value == 80) {
                objects.add(Boss.getBoss(context, level))
                onEventListener?.onBossAppeared()
            }
            if (value == 30 || value == 60) {
                objects.add(PowerCube(context))
            }
            if (value == 50) {
                objects.add(EnergyDrink(context))
            }
        }
    /**
     * Ticks left until the next enemy spawns; the first enemy appears after 250 ticks, about 10
     * seconds.
     */
    private var delayFrameCount = 250
    /**
     * Non-null only while a special attack is active; specialAttack and onDraw both key off it.
     */
    private var specialBitmap: Bitmap? = null
    private var isActive = false

    var level = 1

    /**
     * The handler reposts itself after each tick, so the loop runs until stop clears isActive and
     * removes the pending message. The step order matters: objects move before hits and crashes
     * are tested against their new positions.
     */
    private val updateHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (isActive) {
                expireFire()
                updateObjects()
                specialAttack()
                checkHit()
                checkCrash()
                invalidate()
                sendEmptyMessageDelayed(0, UPDATE_TIME)
            }
        }
    }

    init {
        setWillNotDraw(false)
    }

    /**
     * Walks backwards so removeAt does not shift unvisited shots. Shots move down by attackSpeed
     * each tick and are dropped once their top reaches the view's height.
     */
    private fun expireFire() {
        fires.size.let {
            for (i in it - 1 downTo 0) {
                val fire = fires[i]
                if (fire.y < measuredHeight) {
                    fire.y += player.attackSpeed
                } else {
                    fires.removeAt(i)
                }
            }
        }
    }

    private fun updateObjects() {
        // After a spawn the countdown restarts from random(100), so spacing varies per enemy. Each
        // spawn bumps enemyCount, whose setter may add the boss or a pickup.
        if (--delayFrameCount <= 0) {
            objects.add(Enemy2.getEnemy(context, level))
            delayFrameCount = random(100)
            enemyCount++
        }

        objects.size.let {
            // Higher levels shrink both bounds, so random(...) == 0 comes up more often. At level
            // 3 the enemy bound is 170 and the boss bound is max(85, 30) = 85; the boss bound
            // stops at 30 from level 14 on.
            val missileDelta = 200 - level * 10
            val bossMissileDelta = max(100 - level * 5, 30)
            // Missiles appended during the backward loop land past the current index and are not
            // visited until the next tick. Objects that report isAvailable false after move are
            // removed.
            for (i in it - 1 downTo 0) {
                val gameObject = objects[i]
                gameObject.move()
                if (gameObject.isAvailable) {
                    if (gameObject is Enemy2 && random(missileDelta) == 0) {
                        objects.add(Missile(context, gameObject.position))
                    } else if (gameObject is Boss && random(bossMissileDelta) == 0) {
                        // Boss missiles start at the boss's horizontal middle instead of its left
                        // edge.
                        val position = PointF(
                            gameObject.position.x + gameObject.size * 0.5f,
                            gameObject.position.y
                        )
                        objects.add(Missile(context, position))
                    }
                } else {
                    objects.removeAt(i)
                }
            }
        }
    }

    /**
     * While the laser is up, each tick it hits every enemy once and deletes every missile whose
     * left or right edge lies in the band. The band runs from player.x - size to player.x + 2 *
     * size, three player widths, matching the laser bitmap drawn at player.x - size.
     */
    private fun specialAttack() {
        specialBitmap?.also {
            objects.size.let { size ->
                val range = player.x - player.size..player.x + player.size * 2
                for (i in size - 1 downTo 0) {
                    val gameObject = objects[i]
                    if (gameObject.position.x in range || gameObject.position.x + gameObject.size in range) {
                        if (gameObject is Enemy2) {
                            gameObject.onHit()
                            if (!gameObject.isAlive) {
                                // A boss kill clears objects and changes the level, so the loop
                                // must end rather than keep indexing the shrunken list.
                                if (killEnemy(gameObject, true)) return
                            }
                        } else if (gameObject is Missile) {
                            objects.removeAt(i)
                        }
                    }
                }
            }
        }
    }

    /**
     * At most one hit is resolved per tick: the first shot that overlaps an enemy returns
     * immediately. That return also stops iteration right after removeAt. A shot overlaps
     * horizontally if its left edge, right edge or middle is inside the enemy, so an enemy
     * narrower than the shot still counts. Vertically, its top or bottom must be inside.
     */
    private fun checkHit() {
        fires.forEachIndexed { index, fire ->
            for (gameObject in objects) {
                if (gameObject !is Enemy2) continue
                val widthRange = gameObject.position.x..gameObject.position.x + gameObject.size
                val heightRange = gameObject.position.y..gameObject.position.y + gameObject.size
                val center = (fire.x + fire.end) / 2
                if (widthRange.contains(fire.x) || widthRange.contains(fire.end) || widthRange.contains(center)) {
                    if (heightRange.contains(fire.y) || heightRange.contains(fire.bottom)) {
                        // counter is how many more enemies the shot may pass through; a shot with
                        // hitCounter 3 survives two hits and is removed on the third.
                        if (fire.counter == 1) {
                            fires.removeAt(index)
                        } else {
                            fire.counter--
                        }

                        gameObject.onHit(fire.power)
                        if (!gameObject.isAlive) {
                            killEnemy(gameObject)
                        } else {
                            booms.add(Boom(fire.x, fire.y, Boom.SMALL))
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a boss dies, telling the caller that the object list and level have
     * been rebuilt. A laser kill doubles the score multiplier.
     */
    private fun killEnemy(enemy: Enemy2, bySpecialAttack: Boolean = false): Boolean {
        objects.remove(enemy)
        SoundManager.playSound(context.getResourceId("raw", "boom${random(4)}"))
        var scoreDelta = 1
        if (bySpecialAttack) scoreDelta++

        if (enemy is Boss) {
            var counter = 0
            booms.add(Boom(enemy.position.x, enemy.position.y, Boom.BIG))

            objects.size.let { size ->
                for (i in size - 1 downTo 0) {
                    val gameObject = objects[i]
                    if (gameObject is Enemy2) {
                        objects.removeAt(i)
                        booms.add(Boom(gameObject.position.x, gameObject.position.y, Boom.NORMAL))
                        counter++
                    } else if (gameObject is Missile) {
                        objects.removeAt(i)
                    }
                }
            }

            counter += 100
            onEventListener?.onEnemyKilled(level * counter * scoreDelta)

            // Below the final boss the level advances and spawning pauses for NEXT_LEVEL_DELAY
            // ticks. After the final one the loop stops, spawning is pushed to Int.MAX_VALUE, and
            // onNextLevel(Int.MAX_VALUE) marks that all levels are done.
            if (level < Boss.count) {
                level++
                delayFrameCount = NEXT_LEVEL_DELAY
                enemyCount = 0
                onEventListener?.onNextLevel(level)
                Log.d(TAG, "Level Complete")
            } else {
                stop()
                delayFrameCount = Int.MAX_VALUE
                enemyCount = 0
                onEventListener?.onNextLevel(Int.MAX_VALUE)
                Log.d(TAG, "All Level Complete")
            }

            return true
        } else {
            booms.add(Boom(enemy.position.x, enemy.position.y, Boom.NORMAL))
            onEventListener?.onEnemyKilled(level * scoreDelta)
        }

        return false
    }

    /**
     * An object touches the player when any of its four square corners lies in player.rect. Only
     * the first touching object is handled each tick, and the break also ends iteration right
     * after a remove.
     */
    private fun checkCrash() {
        val rect = player.rect
        for (gameObject in objects) {
            val left = gameObject.position.x
            val top = gameObject.position.y
            if (rect.contains(left, top)
                || rect.contains(left + gameObject.size, top)
                || rect.contains(left, top + gameObject.size)
                || rect.contains(left + gameObject.size, top + gameObject.size)
            ) {
                if (gameObject is Missile) {
                    objects.remove(gameObject)
                    player.run {
                        life--
                        power--
                    }
                } else if (gameObject is PowerCube) {
                    objects.remove(gameObject)
                    // Picking up a cube or drink when that stat is already full turns it into 100
                    // points.
                    if (player.isPowerFull) {
                        onEventListener?.onEnemyKilled(100)
                    }
                    player.power++
                } else if (gameObject is EnergyDrink) {
                    objects.remove(gameObject)
                    if (player.isLifeFull) {
                        onEventListener?.onEnemyKilled(100)
                    }
                    player.life++
                } else if (gameObject is Boss) {
                    player.life = 0
                } else if (gameObject is Enemy2) {
                    objects.remove(gameObject)
                    player.run {
                        life--
                        power--
                    }
                }
                break
            }
        }
    }

    /**
     * Calling start runs one tick at once; later ticks are scheduled by the handler itself.
     */
    fun start() {
        isActive = true
        updateHandler.sendEmptyMessage(0)
    }

    fun stop() {
        isActive = false
        updateHandler.removeMessages(0)
    }

    /**
     * Places the player at 40% of the screen width and 15% of the screen height, measured from the
     * display metrics, not from this view's size.
     */
    fun addPlayer(player: Player) {
        this.player = player
        addView(player)
        player.x = resources.displayMetrics.widthPixels * 0.4f
        player.y = resources.displayMetrics.heightPixels * 0.15f
    }

    /**
     * The shot starts at the player's vertical middle, shifted right by half of (size -
     * attackHeight). Its far corner comes from the attack bitmap's dimensions, and it carries the
     * player's damage and hit count.
     */
    fun onFire() {
        val x = player.x + (player.size - player.attackHeight) / 2
        val y = player.y + player.size / 2
        val right = x + player.attackBitmap.width
        val bottom = y + player.attackBitmap.height
        fires.add(Fire(x, y, right, bottom, player.damage, player.hitCounter))
    }

    /**
     * The laser is scaled to three player widths and the full screen height, and player.isHold
     * stays set for the second it is shown.
     */
    fun onSpecial() {
        val bitmap = BitmapHelper.getBitmap(context, R.drawable.laser, enemySize, enemySize)
        specialBitmap =
            BitmapHelper.getResizedBitmap(bitmap, player.size * 3f, resources.displayMetrics.heightPixels)
        player.isHold = true
        // After one second the laser bitmap is recycled and cleared on the main thread, so no
        // frame draws it while it is recycled.
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000L)
            specialBitmap?.recycle()
            specialBitmap = null
            player.isHold = false
        }
    }

    /**
     * Clears the game state but leaves isActive and the player unchanged; the 350-tick wait before
     * the first enemy matches the pause between levels.
     */
    fun reset() {
        fires.clear()
        objects.clear()
        booms.clear()
        enemyCount = 0
        level = 1
        delayFrameCount = 350
    }

    /**
     * Draws nothing while stopped. Layers are drawn in order: objects, shots, laser, then
     * explosions on top. Recycled bitmaps are skipped.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!isActive) return

        for (gameObject in objects) {
            if (gameObject.bitmap.isRecycled) continue
            canvas?.apply {
                drawBitmap(gameObject.bitmap, gameObject.position.x, gameObject.position.y, paint)
            }
        }

        for (fire in fires) {
            if (player.attackBitmap.isRecycled) continue
            canvas?.apply {
                drawBitmap(player.attackBitmap, fire.x, fire.y, paint)
            }
        }

        specialBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                canvas?.apply {
                    drawBitmap(bitmap, player.x - player.size, 0f, paint)
                }
            }
        }

        // Explosion lifetimes count down here, once per draw rather than once per tick, so a
        // normal boom lasts about 10 redraws and a big one about 50.
        booms.size.let { size ->
            for (i in size - 1 downTo 0) {
                val boom = booms[i]
                if (--boom.lifeCount == 0) {
                    booms.removeAt(i)
                } else {
                    val bitmap = when (boom.size) {
                        Boom.SMALL -> boomSmallBitmap
                        Boom.NORMAL -> boomBitmap
                        Boom.BIG -> boomBigBitmap
                        else -> null
                    } ?: continue
                    if (bitmap.isRecycled) continue
                    canvas?.apply {
                        drawBitmap(bitmap, boom.x, boom.y, paint)
                    }
                }
            }
        }
    }

    /**
     * The PointF holds the shot's top-left corner; end and bottom are its right and bottom edges,
     * and counter is the hits it has left.
     */
    private class Fire(x: Float, y: Float, val end: Float, val bottom: Float, val power: Int, var counter: Int) :
        PointF(x, y)

    private class Boom(x: Float, y: Float, val size: Int = NORMAL) : PointF(x, y) {
        companion object {
            const val SMALL = 1
            const val NORMAL = 2
            const val BIG = 3
        }

        /**
         * Redraws left before the explosion is removed in onDraw.
         */
        var lifeCount = if (size == BIG) 50 else 10
    }

    /**
     * onEnemyKilled receives score points, not a kill count, including the 100-point pickup bonus.
     */
    interface OnEventListener {
        fun onEnemyKilled(point: Int)
        fun onNextLevel(level: Int)
        fun onBossAppeared()
    }
}
