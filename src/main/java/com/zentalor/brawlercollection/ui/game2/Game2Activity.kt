/*
 * Hosts a shooting game round. A dialog that cannot be cancelled lets the user pick one of three
 * brawlers, and startGame then wires that Player to the joystick, the playground view and this
 * activity as its listener. Playground events (kills, boss, level change) come back here to update
 * the score, the super gauge and the music, while Player events drive the life bar. Stage changes
 * and level badges run as main-thread coroutines in this activity's scope. A round ends in onDied,
 * or when onNextLevel reports Int.MAX_VALUE; both save a higher score and show a retry-or-quit
 * dialog.
 */
package com.zentalor.brawlercollection.ui.game2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.kotlin.getResourceId
import com.zentalor.brawlercollection.kotlin.postDelayed
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.ui.BaseActivity
import com.zentalor.brawlercollection.ui.game.PowerGageView
import com.zentalor.brawlercollection.util.BitmapHelper
import com.zentalor.brawlercollection.util.MusicController
import com.zentalor.brawlercollection.widget.GameOver2Dialog
import kotlinx.android.synthetic.main.activity_game2.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.coroutines.CoroutineContext

class Game2Activity : BaseActivity(), PlaygroundView.OnEventListener, Player.OnEventListener, CoroutineScope {

    companion object {
        private val TAG = Game2Activity::class.java.simpleName

        private const val INDEX_BOSS_BGM = 0
    }

    private val fadeIn: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.fade_in_long)
    }
    private val fadeOut: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.fade_out_long)
    }
    /**
     * Index 0 is the boss track, followed by one ingame track per boss, so play(level) picks the
     * track at that level's index: with Boss.count 3 the list holds four ids, and level 2 plays
     * brawl_stars_ingame_02.
     */
    private val musicController: MusicController by lazy {
        val tracks = arrayListOf(R.raw.brawl_panic_time_01).apply {
            repeat(Boss.count) { index ->
                val fileName = "brawl_stars_ingame_%02d".format(Locale.US, index + 1)
                val resId = getResourceId("raw", fileName)
                add(resId)
            }
        }
        MusicController(this, tracks)
    }
    override val bgmId: Int? = null

    private lateinit var player: Player
    private lateinit var user: User

    /**
     * Coroutines launched here run on the main thread, so they can update views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private lateinit var job: Job

    /**
     * The setter keeps hitTextView in step, so resetting score to 0 on retry also clears the
     * display.
     */
    private var score: Int = 0
        set(value) {
            field = value
            hitTextView.text = value.toString()
        }

    /**
     * Non-null while the brawler selection or a game-over dialog is up; onResume and onPause check
     * this so they leave the playground stopped during those dialogs.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game2)

        job = Job()

        // Without a current user the activity finishes before any listener is attached.
        user = User.currentUser ?: run {
            finish()
            return
        }

        fireImageView.setOnClickListener {
            // A shot is allowed when the reload gauge is full, or at any time for a brawler whose
            // reload is 0.
            if (!fireImageView.isFull && player.reload != 0) return@setOnClickListener

            fireImageView.percentage = 0.0F
            SoundManager.playSound(player.attackSound)
            game2View.onFire()
        }
        powerGageView.setImageResources(R.drawable.super_gen, R.drawable.icon_resource_coin)
        // The gauge stores up to 2.0, and each super takes 1.0 from it.
        powerGageView.maxPercentage = 2.0F
        powerGageView.setOnClickListener {
            if (powerGageView.isFull) {
                SoundManager.playSound(R.raw.tnt_ulti_01)
                powerGageView.percentage--
                game2View.onSpecial()

                // Clicks stay off for second(2) after a super, so a second stored charge cannot be
                // spent in the same moment.
                powerGageView.isClickable = false
                this.postDelayed(second(2)) {
                    powerGageView.isClickable = true
                }
            }
        }
        // Leaving early still saves a new high score.
        backImageView.setOnClickListener {
            if (score > user.highScore2) {
                user.highScore2 = score
                user.commit()
            }
            finish()
        }


        // Each of the three entries starts the game with a different Player subclass.
        val view = LayoutInflater.from(this).inflate(R.layout.view_select_player, null, false).apply {
            findViewById<LinearLayout>(R.id.first).setOnClickListener {
                startGame(PlayerCrow(this@Game2Activity))
            }
            findViewById<LinearLayout>(R.id.second).setOnClickListener {
                startGame(PlayerMax(this@Game2Activity))
            }
            findViewById<LinearLayout>(R.id.third).setOnClickListener {
                startGame(PlayerSurge(this@Game2Activity))
            }
        }

        dialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .show()
    }

    /**
     * player is assigned only here, so anything that reads it depends on a brawler having been
     * picked first.
     */
    private fun startGame(brawler: Player) {
        dialog?.dismiss()
        dialog = null

        this.player = brawler
        this.player.onEventListener = this

        joystickView.onMoveListener = player

        game2View.addPlayer(player)
        game2View.onEventListener = this

        // The parent's weightSum is the maximum life, and the bar's weight is the current life.
        lifeBarBGView.weightSum = player.maxLife.toFloat()
        onLifeChanged(player.maxLife)

        // With reload 1000 the loop adds 0.1 every 100 ms, so the gauge gains 1.0 in about 1000
        // ms; brawlers with reload 0 skip the loop and fire freely.
        if (player.reload > 0) launch {
            while (true) {
                delay(player.reload / 10L)
                fireImageView.percentage += 0.1F
            }
        }

        showLevelBadge(level = 1)

        game2View.start()
    }

    override fun onResume() {
        super.onResume()
        // A null dialog means a round is in progress, so only then is the playground restarted.
        if (dialog == null) game2View.start()
        musicController.play(game2View.level)
    }

    override fun onPause() {
        musicController.stop()
        if (dialog == null) game2View.stop()
        super.onPause()

        // Bitmaps and music are released only when the activity is really closing, not on every
        // pause.
        if (isFinishing) {
            BitmapHelper.release()
            musicController.release()
        }
    }

    override fun onDied() {
        game2View.stop()

        // The dialog gets the record from before this game, so a new record shows as one.
        val highScore = user.highScore2
        if (score > user.highScore2) {
            user.highScore2 = score
            user.commit()
        }

        // The score is saved before this check, so it is kept even when no dialog can be shown.
        if (isFinishing || isDestroyed) return

        // Retry resets the player, score, super gauge and playground, then replays the stage 1
        // transition.
        dialog = GameOver2Dialog(this, false, score, highScore) { isRetry ->
            dialog = null
            if (isRetry) {
                player.reset()
                score = 0

                powerGageView.percentage = 0.0F
                game2View.reset()
                game2View.start()

                setupStage(1)
            } else {
                finish()
            }
        }.apply {
            show()
        }
    }

    // MARK: Player.OnEventListener
    override fun onSpecial(x: Float, y: Float) {
    }

    // MARK: Player.OnEventListener
    override fun onLifeChanged(life: Int) {
        lifeBarView?.run {
            // A height of 0 with weight life sizes the bar against the parent's weightSum: maxLife
            // 10 and life 4 give 40% of the parent's length.
            layoutParams = LinearLayout.LayoutParams(
                    MATCH_PARENT, 0, life.toFloat())
        }
    }

    // MARK: PlaygroundView.OnEventListener
    override fun onEnemyKilled(point: Int) {
        // Each kill adds 0.05, so 20 kills earn one super.
        powerGageView.percentage += 0.05F
        score += point
    }

    // MARK: PlaygroundView.OnEventListener
    override fun onBossAppeared() {
        // The next setupStage switches back to the track for the current level.
        musicController.play(INDEX_BOSS_BGM)
    }

    // MARK: PlaygroundView.OnEventListener
    override fun onNextLevel(level: Int) {
        // Int.MAX_VALUE marks the final level as passed: instead of a new stage, the round ends
        // with the dialog flag true, rather than false as in onDied.
        if (level < Int.MAX_VALUE) {
            setupStage(level)
        } else {
            val highScore = user.highScore2
            if (score > user.highScore2) {
                user.highScore2 = score
                user.commit()
            }

            musicController.stop()
            dialog = GameOver2Dialog(this, true, score, highScore) { isRetry ->
                dialog = null
                if (isRetry) {
                    player.reset()
                    score = 0

                    powerGageView.percentage = 0.0F
                    game2View.reset()
                    game2View.start()

                    setupStage(1)
                } else {
                    finish()
                }
            }.apply {
                show()
            }
        }
    }

    /**
     * Waits second(1), fades the shadow in, and waits second(2). While covered it swaps music and
     * background, then fades out, waits second(2) and starts the level badge.
     */
    private fun setupStage(level: Int) = launch {
        delay(second(1))

        shadowView.visibility = VISIBLE
        shadowView.startAnimation(fadeIn)

        delay(second(2))

        musicController.play(game2View.level)

        // Resolved by name at runtime: level 2 uses the drawable background2.
        val backgroundResourceId = getResourceId("drawable", "background$level")
        game2View.setBackgroundResource(backgroundResourceId)

        shadowView.startAnimation(fadeOut)

        delay(second(2))

        showLevelBadge(level)
    }

    /**
     * Runs in the activity's scope, so it is cancelled with job and touches no views after the
     * activity is destroyed.
     */
    private fun showLevelBadge(level: Int) = launch {
        // Level 3 gives league_icon_03; the two-digit padding must match the drawable names.
        val resId = getResourceId("drawable",
                "league_icon_%02d".format(Locale.US, level))

        delay(2_000L)
        mainLevelImageView.setImageResource(resId)
        levelImageView.setImageResource(resId)
        levelTextView.text = "STAGE $level"
        levelLinearLayout.visibility = VISIBLE

        delay(2_000L)
        levelLinearLayout.visibility = GONE
    }
}
