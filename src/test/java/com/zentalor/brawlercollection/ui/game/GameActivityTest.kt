package com.zentalor.brawlercollection.ui.game

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.widget.GameOverDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    /**
     * The same instance is made current in setUp, so the scores the game records can be read back
     * from it.
     */
    private val user = User("", "User")
    private lateinit var controller: ActivityController<GameActivity>

    @Before
    fun setUp() {
        AppPreferences.USE_BGM.value = false
        // Frames follow the clock, so items fall in real time instead of all at once.
        ShadowChoreographer.setPaused(true)
        User.currentUser = user
    }

    @After
    fun tearDown() {
        // Every test sets the controller through startEasyGame, so it is always initialised here.
        controller.pause().stop().destroy()
    }

    /** Opens the screen as the list does and starts an easy game in its start dialog. */
    private fun startEasyGame(): GameActivity {
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        idle(100) // the first frame lays the screen out
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.easyRadioButton).isChecked = true
        dialog.findViewById<View>(R.id.okImageView).performClick()
        return controller.get()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun lane(activity: GameActivity, id: Int): ViewGroup =
        activity.findViewById<View>(id).findViewById(R.id.parentFrameLayout)

    private fun score(activity: GameActivity) = activity.findViewById<TextView>(R.id.pointTextView).text.toString().toInt()

    @Test
    fun aLaneIsHitAndMissedAndLostLivesEndTheGameWithANewRecord() {
        val activity = startEasyGame()
        assertEquals("x1", activity.findViewById<TextView>(R.id.difficultyTextView).text)
        val stream = activity.findViewById<View>(R.id.leftStreamView)

        // Nothing falls yet: a tap misses.
        stream.findViewById<View>(R.id.circleImageView).performClick()
        assertEquals(View.VISIBLE, stream.findViewById<View>(R.id.missTextView).visibility)

        // Items are hit in both lanes when their centre passes the circle, until one scores.
        var steps = 0
        // At most 2000 steps of 50 ms, about 100 seconds of clock, before the loop gives up.
        while (score(activity) == 0 && steps++ < 2000) {
            idle(50)
            listOf(R.id.leftStreamView, R.id.rightStreamView).forEach { id ->
                val circle = activity.findViewById<View>(id).findViewById<View>(R.id.circleImageView)
                val falling = lane(activity, id)
                if ((0 until falling.childCount).map { falling.getChildAt(it) }
                        .any { it.translationY + it.height / 2 in circle.y..circle.y + circle.height }) circle.performClick()
            }
        }
        val score = score(activity)
        assertTrue(score > 0 && ShadowDialog.getLatestDialog() !is GameOverDialog)

        // Whatever falls past the lanes from here costs lives, until the game is over.
        steps = 0
        // At most 600 one-second steps, about ten minutes of clock, for the lives to run out.
        while (ShadowDialog.getLatestDialog() !is GameOverDialog && steps++ < 600) idle(1000)
        val gameOver = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.high_score, score), gameOver.findViewById<TextView>(R.id.messageTextView).text)
        // The record keeps the difficulty in its last digit: a score of 7 on EASY is stored as 70
        // plus EASY's ordinal.
        assertEquals(score * 10 + Difficulty.EASY.ordinal, user.highScore)
    }

    @Test
    fun aTrophyHitIsSavedAtOnce() {
        // Called directly rather than through a falling item, so only the save on a trophy hit is
        // checked.
        startEasyGame().onHit(StreamView.TROPHY_INDEX)
        assertEquals(1, JSONObject(AppPreferences.LOCAL_USER.value as String).getInt("trophy"))
    }

    @Test
    fun pausingAndResumingKeepsOneDropChainPerLane() {
        val activity = startEasyGame()
        // A pause and resume must not leave a second chain running beside the first in either
        // lane.
        controller.pause().resume()
        // Each chain drops after 3 to 6 seconds and again no sooner than 3 seconds later; every
        // drop falls for 5 seconds or more, so each lane holds one item per chain at 6 seconds.
        idle(6000)
        assertEquals(1, lane(activity, R.id.leftStreamView).childCount)
        assertEquals(1, lane(activity, R.id.rightStreamView).childCount)
    }
}
