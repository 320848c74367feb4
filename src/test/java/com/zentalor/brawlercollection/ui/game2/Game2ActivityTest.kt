/*
 * Drives the second game screen under Robolectric. Each test opens the activity, picks a player in
 * its start dialog, then advances the main looper's clock with idle() so that movement, firing and
 * timers run. The first test steers with synthetic joystick touches and fires until the game-over
 * dialog appears, then checks the shown and saved high score. The second checks missile drift and
 * that the special move's hold ends only when the main looper runs. The third checks that the
 * activity's coroutine children end with it. Each test destroys its own controller, since no
 * @After does it here.
 */
package com.zentalor.brawlercollection.ui.game2

import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.widget.GameOver2Dialog
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Game2ActivityTest {
    /**
     * A new instance is made for each test and set as the current user, so the score assertions
     * read this same object.
     */
    private val user = User("", "User")

    @Before
    fun setUp() {
        // Set before any activity is built, so the screen reads the preference as off from its
        // creation.
        AppPreferences.USE_BGM.value = false
        // Long clips, so the screen's own looping music does not flood the main looper.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        User.currentUser = user
    }

    /** Opens the screen as the list does and picks a player in its dialog. */
    private fun start(playerId: Int): ActivityController<Game2Activity> =
        Robolectric.buildActivity(Game2Activity::class.java).setup().also {
            // The latest dialog is taken to be the player picker shown during setup(). Clicking
            // R.id.first or R.id.second in it starts the game with that player.
            ShadowDialog.getLatestDialog().findViewById<View>(playerId).performClick()
        }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due in that
     * time. All game timing in these tests depends on it.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Builds a touch at the given x with y fixed at 100 and down time 0, and dispatches it
     * straight to the view. Example: DOWN at 80 and then MOVE at 140 drags the stick 60 pixels to
     * the right.
     */
    private fun touch(view: View, action: Int, x: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100f, 0))

    @Test
    fun thePickedPlayerMovesFiresScoresAndANewRecordIsShownAndSaved() {
        val controller = start(R.id.first)
        val activity = controller.get()
        // The first child of the playground must be the player, or this cast fails.
        val player = activity.findViewById<PlaygroundView>(R.id.game2View).getChildAt(0) as PlayerCrow

        val joystick = activity.findViewById<View>(R.id.joystickView)
        val x = player.x
        touch(joystick, MotionEvent.ACTION_DOWN, 80f)
        touch(joystick, MotionEvent.ACTION_MOVE, 140f)
        // The stick is held right for 200 ms of looper time, which lets the movement loop shift
        // the player before release.
        idle(200)
        touch(joystick, MotionEvent.ACTION_UP, 140f)
        assertTrue(player.x > x)

        // The crow fires at any time; it fires on until a kill scores, then until it dies.
        val hits = activity.findViewById<TextView>(R.id.hitTextView)
        // At most 10,000 rounds of 80 ms each, which is 800 s of game time. This keeps the loop
        // finite if the game never ends.
        var steps = 0
        while (ShadowDialog.getLatestDialog() !is GameOver2Dialog && steps++ < 10_000) {
            activity.findViewById<View>(R.id.fireImageView).performClick()
            idle(80)
        }
        val score = hits.text.toString().toInt()
        assertTrue(score > 0)
        assertEquals(activity.getString(R.string.high_score, score),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.messageTextView).text)
        // The second game's record is stored in highScore2, not in highScore.
        assertEquals(score, user.highScore2)
        controller.pause().stop().destroy()
    }

    @Test
    fun missilesFlyStraightAndTheLaserEndsOnTheMainThreadAfterASecond() {
        val controller = start(R.id.second)
        val activity = controller.get()
        // Builds 20 missiles at the same point and requires every dx to be 0, so repeated creation
        // never gives a sideways drift.
        assertEquals(List(20) { 0f }, List(20) { Missile(activity, PointF(100f, 100f)).dx })

        val playground = activity.findViewById<PlaygroundView>(R.id.game2View)
        val player = playground.getChildAt(0) as Player
        playground.onSpecial()
        // This is a real sleep, not looper time. After more than a second, the hold is still set
        // because its end waits in the main looper's queue until idle() runs it.
        Thread.sleep(1200)
        assertTrue(player.isHold)
        idle(1500)
        assertFalse(player.isHold)
        controller.pause().stop().destroy()
    }

    @Test
    fun theFireGaugeLoopEndsWithTheScreen() {
        val controller = start(R.id.second)
        idle(100)
        // The activity is its own coroutine scope. The children of its Job are the loops it has
        // launched.
        val job = controller.get().coroutineContext[Job]!!
        assertTrue(job.children.any { it.isActive })
        controller.pause().stop().destroy()
        idle(100)
        // The extra idle lets cancellation finish before every child is checked as inactive.
        assertTrue(job.children.none { it.isActive })
    }
}
