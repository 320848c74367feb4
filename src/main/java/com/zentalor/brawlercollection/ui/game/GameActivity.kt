/*
 * Runs a two-lane tap game: a start dialog picks the difficulty, then both StreamViews start and
 * report hits, misses and lost targets through the OnEventListener callbacks. Those callbacks
 * change shared state only through the set* methods, which keep score, combo, kill count, level,
 * life and the power gauge in step with their views. Kills fill the gauge and raise the level, and
 * each new level feeds the next enemy into both lanes. Losing the last life pauses the lanes and
 * offers a retry. High scores are stored as score times ten plus the difficulty ordinal, so
 * dividing by ten recovers the score.
 */
package com.zentalor.brawlercollection.ui.game

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.kotlin.getResourceId
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.kotlin.toast
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.ui.BaseActivity
import com.zentalor.brawlercollection.ui.IntroActivity
import com.zentalor.brawlercollection.widget.GameOverDialog
import com.zentalor.brawlercollection.widget.GameStartDialog
import kotlinx.android.synthetic.main.activity_game.*
import java.util.Locale
import kotlin.math.min
import kotlin.math.pow

class GameActivity: BaseActivity(), StreamView.OnEventListener {

    companion object {
        private val TAG: String = GameActivity::class.java.simpleName
        /**
         * The life bar takes life / MAX_LIFE of its row, so each lost life removes a quarter of
         * it.
         */
        private const val MAX_LIFE = 4
    }

    /**
     * Lazy, so each animation loads on first use, once the activity has a context.
     */
    private val zoomInOut: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.zoom_in_out) }
    private val slideUp: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.slide_up_combo) }
    private val flash: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.flash) }

    override val bgmId: Int? = 0

    /**
     * Set in onCreate only when a current user exists; on the early return to IntroActivity it
     * stays unset.
     */
    private lateinit var user: User
    /**
     * Index 0 is the miss sound and index i + 1 holds the hurt sound of enemies[i], which is why
     * onHit plays soundList[target + 1].
     */
    private val soundList: MutableList<String> = mutableListOf()

    private var difficulty: Difficulty = Difficulty.NORMAL
    /**
     * True only between starting play and game over; onResume checks it so the lanes stay paused
     * behind the start and game-over dialogs.
     */
    private var isGaming = false
    private var score = 0
    private var level = 0
    private var life = MAX_LIFE
    private var combo = 0
    /**
     * Counts kills since the last level-up, not for the whole game.
     */
    private var killCount = 0

    /**
     * An enemy's position in this list is the level at which setLevel adds it to both lanes, so
     * levels 12 and above add no new enemy.
     */
    private val enemies = listOf(
        Enemy(Brawler.BO, R.drawable.music_icon_06, "assets/bo/bo_hurt_02.ogg", second(8)),
        Enemy(Brawler.BROCK, R.drawable.music_icon_07, "assets/brock/brock_hurt_03.ogg", second(7.7)),
        Enemy(Brawler.BULL, R.drawable.music_icon_08, "assets/bull/bull_hurt_vo_03.ogg", second(7.4)),
        Enemy(Brawler.COLT, R.drawable.music_icon_09, "assets/colt/hotshot_hurt_01.ogg", second(7.1)),
        Enemy(Brawler.JESS, R.drawable.music_icon_10, "assets/jess/jess_hurt_01.ogg", second(6.8)),
        Enemy(Brawler.DYNAMIKE, R.drawable.music_icon_11, "assets/dynamike/tnt_guy_hurt_01.ogg", second(6.5)),
        Enemy(Brawler.NITA, R.drawable.music_icon_12, "assets/nita/nita_hurt_05.ogg", second(6.2)),
        Enemy(Brawler.EL_PRIMO, R.drawable.music_icon_13, "assets/el_primo/el_primo_hurt_02.ogg", second(5.9)),
        Enemy(Brawler.SPIKE, R.drawable.music_icon_14, "assets/spike/spike_start_2.ogg", second(5.6)),
        Enemy(Brawler.JACKY, R.drawable.game_jacky, "assets/jacky/jackie_hurt_vo_05.ogg", second(5.3)),
        Enemy(Brawler.MR_P, R.drawable.game_mr_p, "assets/mr_p/mrp_get_hurt_vo_03.ogg", second(5)),
        Enemy(Brawler.MAX, R.drawable.game_max, "assets/max/max_hurt_vo_01.ogg", second(4.7))
    )

    private fun setLevel(level: Int) {
        // Past the last enemy the level still rises and is shown, but no enemy is added.
        if (level < enemies.size) {
            leftStreamView.addEnemy(enemies[level])
            rightStreamView.addEnemy(enemies[level])
        }
        leftStreamView.level = level
        rightStreamView.level = level
        // The level is stored zero-based and shown one-based.
        levelTextView.text = getString(R.string.level, level + 1)
        levelTextView.startAnimation(zoomInOut)
        this.level = level
    }

    private fun setCombo(combo: Int) {
        if (combo != 0) {
            var bonus = 0
            // Steps the combo up one at a time so a multi-kill bomb cannot skip a multiple of
            // five. Each multiple it reaches adds itself as bonus: going from 8 to 11 passes 10
            // for a bonus of 10, and going from 3 to 6 passes 5 for a bonus of 5.
            while (this.combo < combo) {
                if(++this.combo % 5 == 0) bonus += this.combo
            }
            if (bonus > 0) {
                setScore(score + bonus)
                comboTextView.text = getString(R.string.game_combo_point, bonus)
                comboTextView.visibility = View.VISIBLE
                comboTextView.startAnimation(slideUp)
            }
        }
        // A combo of zero is stored directly with no bonus, which is how misses, losses and retry
        // reset it.
        this.combo = combo
    }

    private fun setKillCount(count: Int) {
        var killCountTemp = count
        // The gauge moves 0.02 per new kill. On retry the difference is negative, so the gauge is
        // set to 0 after this call.
        powerGageView.percentage += 0.02f * (killCountTemp - killCount)
        // At level 0 the 21st kill since the last level-up raises the level; at level 1 the 26th
        // kill does.
        if (killCountTemp > (level * 5) + 20) {
            setLevel(level + 1)
            killCountTemp = 0
        }
        killCount = killCountTemp
    }

    private fun setScore(score: Int) {
        this.score = score
        pointTextView.text = this.score.toString()
        pointTextView.startAnimation(zoomInOut)
    }

    private fun setLife(life: Int) {
        // The healing sound still plays when life is already full, because the value is capped at
        // MAX_LIFE only afterwards.
        if (this.life > life) SoundManager.playSound("assets/spike_ulti_explo_01.ogg")
        if (this.life < life) SoundManager.playSound(R.raw.healing)
        this.life = min(life, MAX_LIFE)
        if (this.life >= 0) lifeBarView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, this.life.toFloat() / MAX_LIFE)
        // Game over triggers only when life reaches exactly zero.
        if (life == 0) {
            gameOver()
        }
    }

    private fun gameOver() {
        leftStreamView.pause()
        rightStreamView.pause()
        isGaming = false
        // The old high score is passed here because it is read before the save below. The retry
        // lambda reads user.highScore when it runs.
        GameOverDialog(this, score, user.highScore / 10) { retry ->
            if (retry) {
                // setKillCount(0) runs before the gauge is set to 0, because its negative kill
                // delta would otherwise lower the reset gauge.
                setLevel(0)
                setCombo(0)
                setKillCount(0)
                setScore(0)
                setLife(MAX_LIFE)
                powerGageView.percentage = 0f
                recordTextView.text = getString(R.string.my_record, user.highScore / 10)
                leftStreamView.restart()
                rightStreamView.restart()
                isGaming = true
            } else {
                onBackPressed()
            }
        }.show()
        // Saves the score together with the difficulty ordinal in one Int, as onBackPressed does.
        if (user.highScore / 10 < score) {
            user.highScore = score * 10 + difficulty.ordinal
            user.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        val currentUser = User.currentUser
        if (currentUser == null) {
            // Clears the task so going back from the intro screen does not return to this activity
            // without a user.
            startActivity(Intent(this, IntroActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            return
        } else {
            user = currentUser
            recordTextView.text = getString(R.string.my_record, user.highScore / 10)
        }
        // Added first so the miss sound sits at index 0, ahead of the enemy hurt sounds.
        soundList.add("assets/colt/pistol_fire_01.ogg")
        for (enemy in enemies) {
            soundList.add(enemy.hurtSoundPath)
        }
        powerGageView.setImageResources(R.drawable.super_gen, R.drawable.icon_resource_coin)
        // A click does nothing until the gauge is full. A full gauge resets and bombs both lanes,
        // and the collected targets are rewarded through onBomb.
        powerGageView.setOnClickListener { _ ->
            if (powerGageView.isFull) {
                SoundManager.playSound("assets/dynamike/tnt_ulti_01.ogg")
                flashView.visibility = View.VISIBLE
                flashView.startAnimation(flash)
                powerGageView.percentage = 0f
                val targetList: MutableList<Int> = mutableListOf()
                targetList.addAll(leftStreamView.bomb())
                targetList.addAll(rightStreamView.bomb())
                onBomb(targetList)
            }
        }
        GameStartDialog(this) { checkedId ->
            difficulty = when(checkedId) {
                R.id.easyRadioButton -> Difficulty.EASY
                R.id.hardRadioButton -> Difficulty.HARD
                else -> Difficulty.NORMAL
            }
            // Locale.US keeps the lowercased enum name independent of the device language when
            // building the drawable name.
            difficultyImageView.setImageResource(getResourceId(this, "drawable", "difficulty_${difficulty.name.lowercase(Locale.US)}"))
            // The multiplier label is 2 to the power of the ordinal, so ordinals 0, 1 and 2 show
            // x1, x2 and x4.
            difficultyTextView.text = "x${2.0.pow(difficulty.ordinal.toDouble()).toInt()}"
            // Both lanes start with the first enemy and report back to this activity.
            leftStreamView.initialize(difficulty, enemies[0], this)
            rightStreamView.initialize(difficulty, enemies[0], this)
            leftStreamView.start()
            rightStreamView.start()
            isGaming = true
        }.show()
    }

    override fun onResume() {
        super.onResume()
        if (isGaming) {
            leftStreamView.resume()
            rightStreamView.resume()
        }
    }

    /**
     * Pauses whether or not a game is running; onResume resumes only while isGaming.
     */
    override fun onPause() {
        leftStreamView.pause()
        rightStreamView.pause()
        super.onPause()
    }

    override fun onHit(target: Int) {
        // The kill is counted before scoring, so a hit that raises the level is already scored at
        // the new level.
        setKillCount(killCount + 1)
        setCombo(combo + 1)
        // Targets of 1000 and above are items, lower values index an enemy's hurt sound
        when (target) {
            StreamView.LUCKY_BOX_INDEX -> {
                setScore(score + 100)
                SoundManager.playSound(R.raw.game_won_01)
            }
            StreamView.MEGA_LUCKY_BOX_INDEX -> {
                setScore(score + 1000)
                SoundManager.playSound(R.raw.game_won_01)
            }
            StreamView.HEALING_BOX_INDEX -> {
                setLife(life + 1)
            }
            // The dynamite itself counts as a kill and a combo step but adds no score, and only
            // the targets it bombs are rewarded.
            StreamView.DYNAMITE_INDEX -> {
                SoundManager.playSound("assets/dynamike/tnt_ulti_01.ogg")
                flashView.visibility = View.VISIBLE
                flashView.startAnimation(flash)
                val targetList: MutableList<Int> = mutableListOf()
                targetList.addAll(leftStreamView.bomb())
                targetList.addAll(rightStreamView.bomb())
                onBomb(targetList)
            }
            StreamView.TROPHY_INDEX -> {
                SoundManager.playSound(R.raw.game_won_01)
                // The trophy is saved at once, whatever the game's score.
                user.trophy++
                user.commit()
                toast(this, R.string.get_trophy_in_game)
            }
            StreamView.POWER_DRINK_INDEX -> {
                SoundManager.playSound(R.raw.game_won_01)
                powerGageView.percentage += 0.5f
            }
            else -> {
                // Enemy score is the difficulty's point value times the one-based level: a point
                // value of 10 at level index 2 gives 30.
                setScore(score + (difficulty.point * (level + 1)))
                SoundManager.playSound(soundList[target + 1])
            }
        }
    }

    private fun onBomb(targetList: MutableList<Int>) {
        // Each bombed target counts as a kill and a combo step. Its reward matches onHit but plays
        // no per-target sound, and DYNAMITE_INDEX falls to the normal enemy score.
        if (targetList.isNotEmpty()) {
            // Kills and combo are added for the whole batch before rewards, so any level-up and
            // combo bonus from the bomb apply before the per-target scores.
            setKillCount(killCount + targetList.size)
            setCombo(combo + targetList.size)
            for (target in targetList) {
                when (target) {
                    StreamView.LUCKY_BOX_INDEX -> setScore(score + 100)
                    StreamView.MEGA_LUCKY_BOX_INDEX -> setScore(score + 1000)
                    StreamView.HEALING_BOX_INDEX -> setLife(life + 1)
                    StreamView.TROPHY_INDEX -> {
                        user.trophy++
                        user.commit()
                        toast(this, R.string.get_trophy_in_game)
                    }
                    StreamView.POWER_DRINK_INDEX -> powerGageView.percentage += 0.5f
                    else -> setScore(score + (difficulty.point * (level + 1)))
                }
            }
        }
    }

    /**
     * A miss ends the combo and plays the pistol sound at soundList index 0.
     */
    override fun onMiss() {
        setCombo(0)
        SoundManager.playSound(soundList[0])
    }

    override fun onLost() {
        // Does nothing once the activity is finishing or destroyed, so a late report cannot cost a
        // life or open the game-over dialog.
        if (!isDestroyed && !isFinishing) {
            setLife(life - 1)
            setCombo(0)
        }
    }

    override fun onBackPressed() {
        // Leaving by back, by the back image or by declining a retry saves the score the same way
        // as game over.
        if (user.highScore / 10 < score) {
            user.highScore = score * 10 + difficulty.ordinal
            user.commit()
        }
        super.onBackPressed()
    }

    /**
     * Only the back image is handled, and it follows the same save-and-leave path as the system
     * back button.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.backImageView ->
                onBackPressed()
        }
    }
}
