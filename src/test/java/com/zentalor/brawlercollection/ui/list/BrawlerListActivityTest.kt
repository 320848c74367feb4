/*
 * Exercises the brawler list screen. Each test sets the current user, builds the activity, clicks
 * grid cells and answers the quiz dialog that a cell opens. A right answer should unlock the cell
 * in User.status, add a trophy and save the counts to AppPreferences, while a wrong one leaves
 * status unchanged. Other tests check which quiz class the PROBLEM preference selects, that the
 * notice and rating dialogs appear only once, and where each menu button leads. open() records
 * every controller so tearDown can destroy every screen a test opened.
 */
package com.zentalor.brawlercollection.ui.list

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.ui.BrawlerDetailActivity
import com.zentalor.brawlercollection.ui.IntroActivity
import com.zentalor.brawlercollection.ui.SettingsActivity
import com.zentalor.brawlercollection.ui.camera.CameraActivity
import com.zentalor.brawlercollection.ui.camera.GalleryActivity
import com.zentalor.brawlercollection.ui.game.GameActivity
import com.zentalor.brawlercollection.ui.game2.Game2Activity
import com.zentalor.brawlercollection.ui.game3.JumpGameActivity
import com.zentalor.brawlercollection.ui.puzzle.PuzzleListActivity
import com.zentalor.brawlercollection.ui.ranking.RankingActivity
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.widget.NoticeDialog
import com.zentalor.brawlercollection.widget.QuizDialog
import com.zentalor.brawlercollection.widget.QuizEnglishDialog
import com.zentalor.brawlercollection.widget.QuizHanjaDialog
import com.zentalor.brawlercollection.widget.RatingDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrawlerListActivityTest {
    /**
     * Holds every controller built by open(), including several in one test, so that all of them
     * get destroyed.
     */
    private val controllers = mutableListOf<ActivityController<BrawlerListActivity>>()

    @Before
    fun setUp() {
        AppPreferences.USE_BGM.value = false
        // Marks the current notice as seen, so setup() shows no notice dialog over the grid. One
        // test resets it to 0.
        AppPreferences.NOTICE_VERSION.value = BrawlerListActivity.NOTICE_VERSION
        // Makes cell clicks open the arithmetic QuizDialog that answer() casts to.
        AppPreferences.PROBLEM.value = "arithmetic"
    }

    @After
    fun tearDown() = controllers.forEach { it.destroy() }

    private fun open(user: User?): BrawlerListActivity {
        // Set before the build. A null user makes the screen start the intro.
        User.currentUser = user
        return Robolectric.buildActivity(BrawlerListActivity::class.java).also { controllers += it }.setup().get()
    }

    private fun cell(activity: BrawlerListActivity, position: Int): View {
        // Runs pending main-looper work first, so the grid has laid out its children before one is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = activity.findViewById<GridView>(R.id.gridView)
        // The grid holds views only for visible rows, so the child index is the adapter position
        // minus the first visible one. The click then goes through the grid's item click listener,
        // as a tap would.
        return grid.getChildAt(position - grid.firstVisiblePosition).also { grid.performItemClick(it, position, 0) }
    }

    /** Answers the arithmetic quiz on screen, rightly or not. */
    private fun answer(right: Boolean) {
        val dialog = ShadowDialog.getLatestDialog() as QuizDialog
        // Reads the dialog's private quiz Triple by reflection. Its third value is used as the
        // right answer.
        val quiz = QuizDialog::class.java.getDeclaredField("quiz").apply { isAccessible = true }.get(dialog) as Triple<*, *, *>
        // "100" serves as the wrong answer, so the test assumes the quiz never expects 100.
        dialog.findViewById<EditText>(R.id.answerEditText).setText(if (right) quiz.third.toString() else "100")
        dialog.findViewById<View>(R.id.completeImageView).performClick()
        // Three seconds of looper time let any delayed steps after submitting run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun quizUnlocksABrawlerAndGivesATrophy() {
        val count = Brawler.values().size
        // Status holds one character per brawler. "1" followed by zeros unlocks only the first,
        // and the trophy count is one short of all. For example, with 5 brawlers the status is
        // "10000" and the trophy count is 4.
        val user = User("", "User", trophy = count - 1, status = "1" + "0".repeat(count - 1))
        val activity = open(user)
        assertEquals(count, activity.findViewById<GridView>(R.id.gridView).adapter.count)

        val view = cell(activity, 1)
        answer(right = true)
        // Position 1 flips the second character, so for 5 brawlers "10000" becomes "11000".
        assertEquals("11" + "0".repeat(count - 2), user.status)
        assertEquals(count, user.trophy)
        assertEquals(count, AppPreferences.TROPHY.value)
        // The local user JSON is saved at once and already carries the new status string.
        assertTrue((AppPreferences.LOCAL_USER.value as String).contains(user.status))
        assertEquals(activity.getString(R.string.brawler_nita), view.findViewById<TextView>(R.id.nameTextView).text)
        assertEquals("$count", activity.findViewById<TextView>(R.id.trophyTextView).text)
        // The league icon follows the new trophy total, which here resolves to league_icon_01.
        assertEquals(R.drawable.league_icon_01, shadowOf(activity.findViewById<ImageView>(R.id.leagueImageView).drawable).createdFromResId)
        assertEquals(1, AppPreferences.REWARD.value)
        assertEquals(1, user.reward)

        // Clicking the now unlocked cell opens the detail screen instead of a quiz. The brawler's
        // enum name is passed as the "brawler" extra.
        cell(activity, 1)
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(BrawlerDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("NITA", detail.getStringExtra("brawler"))
    }

    @Test
    fun aWrongAnswerKeepsTheCellClosedAndFreesItForAnotherTry() {
        val user = User("", "User")
        val activity = open(user)
        cell(activity, 2)
        val first = ShadowDialog.getLatestDialog()
        answer(right = false)
        assertEquals("0".repeat(Brawler.values().size), user.status)
        assertEquals(0, user.trophy)
        cell(activity, 2)
        // A second click must bring up a new, showing dialog, so the wrong answer released the
        // cell for another try.
        assertTrue(ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theProblemSettingPicksTheQuiz() {
        val activity = open(User("", "User"))
        // The preference is read at each click, so changing it between clicks switches the dialog
        // class without reopening the screen.
        mapOf("hanja" to QuizHanjaDialog::class.java, "english" to QuizEnglishDialog::class.java).forEach { (problem, quiz) ->
            AppPreferences.PROBLEM.value = problem
            cell(activity, 3)
            assertEquals(quiz, ShadowDialog.getLatestDialog().javaClass)
            // Dismissed so that the next click can show its own dialog.
            ShadowDialog.getLatestDialog().dismiss()
        }
    }

    @Test
    fun aNewNoticeAndTheRatingAreEachShownOnce() {
        // An older stored version makes the screen show the notice and store the current version.
        AppPreferences.NOTICE_VERSION.value = 0
        val activity = open(User("", "User", trophy = 4))
        assertTrue(ShadowDialog.getLatestDialog() is NoticeDialog)
        assertEquals(BrawlerListActivity.NOTICE_VERSION, AppPreferences.NOTICE_VERSION.value)

        // Trophies reaching VOTE ask for a rating; after "no" the next trophy does not.
        cell(activity, 1)
        // Four trophies plus this right answer make five, and the RatingDialog cast below expects
        // that dialog to be showing at this point.
        answer(right = true)
        (ShadowDialog.getLatestDialog() as RatingDialog).findViewById<View>(R.id.noTextView).performClick()
        // After "no", reaching six trophies brings up no rating dialog, so the quiz stays the
        // latest dialog.
        cell(activity, 2)
        answer(right = true)
        assertEquals(6, User.currentUser!!.trophy)
        assertTrue(ShadowDialog.getLatestDialog() is QuizDialog)

        // Clears the dialog record so the next screen, opened with the notice already current, can
        // be shown to open no dialog at all.
        ShadowDialog.reset()
        open(User("", "User"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun menuButtonsOpenEveryScreenAndNoUserGoesBackToTheIntro() {
        val activity = open(User("", "User"))
        mapOf(
            R.id.settingsButton to SettingsActivity::class.java,
            R.id.rankingButton to RankingActivity::class.java,
            R.id.gameButton to GameActivity::class.java,
            R.id.game2Button to Game2Activity::class.java,
            R.id.jumpGameButton to JumpGameActivity::class.java,
            R.id.puzzleButton to PuzzleListActivity::class.java,
            R.id.cameraButton to CameraActivity::class.java,
            R.id.galleryButton to GalleryActivity::class.java
        ).forEach { (id, screen) ->
            activity.findViewById<View>(id).performClick()
            // nextStartedActivity hands back intents in order, so each check sees the screen the
            // click just started.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }

        // With no current user, the screen starts the intro as soon as it is set up.
        val intro = shadowOf(open(null)).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, intro.component!!.className)
        // The intro is started with CLEAR_TASK, so the list is not left on the back stack.
        assertTrue(intro.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
