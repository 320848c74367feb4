/*
 * Checks SettingsActivity, whose switches, language radio buttons, operation checkboxes, time
 * field and link buttons either write to AppPreferences or start another activity. Settings are
 * applied when the back button is clicked. A quiz change then restarts at the list with the task
 * cleared, while a change to neither quiz nor music just finishes the screen. open builds and
 * resumes a new screen in each test, so the values read come from that test's clicks on top of the
 * starting preferences.
 */
package com.zentalor.brawlercollection.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.ui.list.BrawlerListActivity
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun changedSettingsAreSavedAndAQuizChangeRestartsAtTheList() {
        val activity = open()
        activity.findViewById<Switch>(R.id.quizSwitch).performClick()
        activity.findViewById<Switch>(R.id.puzzleSwitch).performClick()
        activity.findViewById<RadioButton>(R.id.englishRadioButton).performClick()
        activity.findViewById<EditText>(R.id.timeEditText).setText("45")
        // Back applies the edited time together with the choices, and all the checks come after
        // it.
        activity.findViewById<View>(R.id.backImageView).performClick()

        assertEquals(false, AppPreferences.QUIZ.value)
        assertEquals(true, AppPreferences.PUZZLE_EASY.value)
        assertEquals("english", AppPreferences.PROBLEM.value)
        assertEquals(45, AppPreferences.SET_TIME.value)
        // A quiz change restarts at the list, which replaces the whole task.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BrawlerListActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun lessThan20MinutesIsRaisedAndATimerChangeRestartsTodaysTime() {
        val activity = open()
        activity.findViewById<Switch>(R.id.timerSwitch).performClick()
        // 5 is below the 20-minute floor, so it is raised to 20 and a toast explains why.
        activity.findViewById<EditText>(R.id.timeEditText).setText("5")
        activity.findViewById<View>(R.id.backImageView).performClick()

        assertEquals(activity.getString(R.string.cannot_be_set_less_than_20_minutes), ShadowToast.getTextOfLatestToast())
        assertEquals(20, AppPreferences.SET_TIME.value)
        assertEquals(true, AppPreferences.TIMER.value)
        val today = SimpleDateFormat("yyyy_MM_dd", Locale.US).format(System.currentTimeMillis())
        // Turning the timer on resets today's LimitManager entry to the set time, which is 20
        // after the raise.
        assertEquals(20, activity.getSharedPreferences("LimitManager", Context.MODE_PRIVATE).getInt(today, -1))
        // Neither quiz nor music changed: the screen just closes.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun atLeastOneOperationStaysChecked() {
        val activity = open()
        val addition = activity.findViewById<CheckedTextView>(R.id.additionCheckedTextView)
        val subtraction = activity.findViewById<CheckedTextView>(R.id.subtractionCheckedTextView)
        // Checking division and unchecking addition both go through, because other operations stay
        // checked.
        activity.findViewById<View>(R.id.divisionCheckedTextView).performClick()
        addition.performClick()
        assertEquals(true, AppPreferences.PROBLEM_DIVISION.value)
        assertEquals(false, AppPreferences.PROBLEM_ADDITION.value)

        // With division unchecked again, subtraction is the only operation still checked, so
        // unchecking it is refused with a toast and it stays checked.
        activity.findViewById<View>(R.id.divisionCheckedTextView).performClick()
        subtraction.performClick()
        assertEquals(activity.getString(R.string.select_at_least_one), ShadowToast.getTextOfLatestToast())
        assertTrue(subtraction.isChecked)
        assertEquals(true, AppPreferences.PROBLEM_SUBTRACTION.value)
        assertFalse(addition.isChecked)
    }

    @Test
    fun linksOpenTheStoreThePrivacyPageAndAShare() {
        val activity = open()
        activity.findViewById<View>(R.id.starImageView).performClick()
        activity.findViewById<View>(R.id.privacyView).performClick()
        activity.findViewById<View>(R.id.shareImageView).performClick()

        // The last started comes first.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://app-privacy.example/", shadowOf(activity).nextStartedActivity.dataString)
        val store = shadowOf(activity).nextStartedActivity.dataString
        assertEquals("https://play.google.com/store/apps/details?id=com.zentalor.brawlercollection", store)
        // The shared text is the same store link that the star button opens.
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
